package com.pelrolor.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.SlideShowFragment;

/**
 * Full-screen slideshow of an article's images; the action bar title shows the current position as
 * the fragment reports it.
 */
public class SlideShowActivity extends GenericActivity implements SlideShowFragment.SlideShowContract {

    public static final boolean mDebugMode = false;
    public static final String TAG = "MI:" + SlideShowActivity.class.getSimpleName();

    public static final String EXTRA_ITEM_ID = "com.cyvivik.morandini.ui.EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_TITLE = "com.cyvivik.morandini.ui.EXTRA_ITEM_NAME";
    private SlideShowFragment mSlideShowFragement;
    protected String mItemId;
    protected String mItemTitle;
    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);

        // Manage fragments.
        final FragmentManager fm = getSupportFragmentManager();
        mSlideShowFragement = (SlideShowFragment) fm.findFragmentById(R.id.container_slide_show);
        // The fragment gets the launching extras; it is added only when the container has none, so
        // recreation reuses the restored one.
        if (mSlideShowFragement == null) {
            mSlideShowFragement = new SlideShowFragment();
            mSlideShowFragement.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(R.id.container_slide_show, mSlideShowFragement).commit();
        }

        mItemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        if (mItemId != null) {
            mSlideShowFragement.setItemId(mItemId);
        }

        // Get tracker.
        mTracker = ((MorandiniApplication) getApplication()).getDefaultTracker();
        // Placeholder counters until the fragment calls slideToImage with the real position.
        initActionBar(getString(R.string.action_bar_title_slide_show, "X", "Y"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again at each start; a missing title gives the screen name "/Article/null/photos".
        mItemTitle = getIntent().getStringExtra(EXTRA_ITEM_TITLE);

        String TAG = "/Article/" + mItemTitle + "/photos";
        // Set screen name.
        mTracker.setScreenName(TAG);
        // Send a screen view.
        mTracker.send((new HitBuilders.ScreenViewBuilder()).build());

    }

    @Override
    public void slideToImage(int nth, int size) {
        // nth is zero-based, so the first of 5 images shows as 1 of 5.
        updateTitleActionBar(getString(R.string.action_bar_title_slide_show, nth + 1, size));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The parent's result is discarded; for home this method decides the return value itself.
        super.onOptionsItemSelected(item);
        final int id = item.getItemId();
        boolean retVal = true;
        switch (id) {
            case android.R.id.home:
                // When up navigation is disabled, home is still consumed and returns true without
                // moving.
                if (mIsHomeAsUpEnabled) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // Pass the current item back to the parent.
                    upIntent.putExtra(EXTRA_ITEM_ID, mItemId);
                    upIntent.putExtra(EXTRA_ITEM_TITLE, mItemTitle);
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                                // Add all of this activity's parents to the back stack
                                .addParentStack(this)
                                        // Navigate up to the closest parent
                                .startActivities();
                    } else {
                        // This activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                }
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;

        }
        return retVal;
    }
}
