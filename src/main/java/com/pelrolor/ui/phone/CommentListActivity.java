/*
 * Holds CommentListFragment for one article and passes its own Intent extras on as the fragment's
 * arguments. On phones it also shows a banner ad; on large screens, judged from a boolean
 * resource, the banner is never set up or loaded. The banner is set up in onCreate, loaded in
 * onStart and destroyed in onDestroy. Its state listener starts location updates when the ad
 * expands and stops them when the ad is hidden, and location fixes go to the banner through
 * onLocationChanged. Navigating up rebuilds the parent Intent with the article id from the
 * fragment and the title from the starting Intent.
 */
package com.pelrolor.ui.phone;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelrolor.R;
import com.pelrolor.ui.CommentListFragment;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class CommentListActivity extends LocationGenericActivity  {

	public static final String TAG = "MI:CommentListActivity";
	public static final boolean mDebugMode = false;
	
	private SASBannerView mBannerView;
	private SASAdView.AdResponseHandler bannerResponseHandler;

	/**
	 * Read from a resource in onCreate; when true, the banner is neither set up nor loaded.
	 */
	boolean mIsTablet = false;
	
	private CommentListFragment mCommentListFragment;
	
	private String mTitle;
	
	private static final int DIALOG_ALERTING_MODERATOR = 40101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		
		mIsTablet = getResources().getBoolean(R.bool.is_large_screen);

		Toolbar toolbar = (Toolbar) findViewById(R.id.simple_toolbar);
		setSupportActionBar(toolbar);
		
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment is restored here, so a new one is created only
		// when none is found.
		mCommentListFragment = (CommentListFragment) fm.findFragmentById(R.id.comment_list);
		if (mCommentListFragment == null) {
			mCommentListFragment = new CommentListFragment();
			// The fragment reads its article id and title from these extras.
			mCommentListFragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(R.id.comment_list, mCommentListFragment).commit();
		}
		mTitle = getIntent().getStringExtra(CommentItemActivity.EXTRA_ITEM_TITLE);
		if (mCommentListFragment == null)
			Log.e(TAG, "mCommentItemFragment is null");
		
		if (!mIsTablet){
			initSmartBannerView();
		}
		
		initActionBar(getString(R.string.action_bar_title_comment_list));
	}
	
	@Override
	protected void onLocationChanged(Location location) {
		mBannerView.setLocation(location);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (!mIsTablet){
			// The load runs on every start, so coming back to the activity asks for a new ad.
			loadBannerAd("385668");
		}
		
		String itemId = getIntent().getStringExtra(CommentItemActivity.EXTRA_ITEM_ID);
		if (itemId != null){
			CommentListFragment.newInstance(itemId, mTitle);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Null on tablets, where initSmartBannerView is never called.
		if (mBannerView != null){
			mBannerView.onDestroy();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment_list_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	if (mIsHomeAsUpEnabled){
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                
	                // The article id comes from the fragment and the title from the Intent that
	                // started this activity.
	                upIntent.putExtra(CommentItemActivity.EXTRA_ITEM_ID, mCommentListFragment.getItemId());
	                upIntent.putExtra(CommentItemActivity.EXTRA_ITEM_TITLE, getIntent().getStringExtra(CommentItemActivity.EXTRA_ITEM_TITLE));
	        
	                // When a new task is needed, addNextIntentWithParentStack keeps the extras on
	                // upIntent as part of the rebuilt stack.
	                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                    TaskStackBuilder.create(this)
	                            .addNextIntentWithParentStack(upIntent)
	                            .startActivities();
	                } else {
	                    NavUtils.navigateUpTo(this, upIntent);
	                }
            	}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	private void initSmartBannerView(){
			
			mBannerView = (SASBannerView) findViewById(R.id.smart_ad_banner);
			// A rotating image is shown over the banner while an ad loads.
			View loader = new SASRotatingImageLoader(this);
			loader.setBackgroundColor(0x66000000);
		    mBannerView.setLoaderView(loader);  // add a loading icon
		    mBannerView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
				@Override
				public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
					// 0 = expanded, 1 = default, 2 = hidden
					switch (stateChangeEvent.getType()) {
					case 0:
						Log.i("Sample", "Interstitial MRAID state : EXPANDED");
						// Location updates run only while the ad is expanded.
						startLocation();
						break;
					case 1:
						Log.i("Sample", "Interstitial MRAID state : DEFAULT");
						break;
					case 2:
						Log.i("Sample", "Interstitial MRAID state : HIDDEN");
						stopLocation();
						break;
					}
				}
			});
		    
			bannerResponseHandler = new SASAdView.AdResponseHandler() {
				
				@Override
				public void adLoadingFailed(Exception e) {
					// post runs the visibility change on the UI thread, which is the thread
					// allowed to change views, whatever thread the callback arrives on.
					mBannerView.post(new Runnable() {
						@Override
						public void run() {
							// A failed load hides the banner so it takes up no space.
							mBannerView.setVisibility(View.GONE);
						}
					});
				}
				
				@Override
				public void adLoadingCompleted(SASAdElement adElement) {
					mBannerView.post(new Runnable() {
						@Override
						public void run() {
							mBannerView.setVisibility(View.VISIBLE);
						}
					});
				
				}

		
			};
	}
	
	private void loadBannerAd(String pageId){
		// The banner is made visible before loading so the loader view can show; a failed load
		// later sets it to GONE.
		mBannerView.setVisibility(View.VISIBLE);
		mBannerView.loadAd(53123, pageId, 17743, true, "", bannerResponseHandler);

	}
}
