/*
 * Runs the home screen: it shows the article list fragment, sends download requests to the sync
 * service through a detachable result receiver, and handles the status codes that come back by
 * updating the fragment's loading flags and display. On start it either downloads the single
 * article named by a notification intent or, on the first start only, refreshes the list, carousel
 * and breaking-news feeds together. The notification extras are then removed, so a recreated
 * activity does not download the article again. It also tracks connectivity with a receiver
 * registered from onStart to onStop, sends analytics hits, opens the about and identification
 * screens as dialogs on tablets or activities on phones, and on small screens sets up and loads a
 * banner ad.
 */
package com.pelrolor.ui.phone;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.FeedListFragment;
import com.pelrolor.ui.IdentificationFragment;
import com.pelrolor.ui.InformationFragment;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.utility.KTNetworkUtils;
import com.cyvivik.feedget.utility.KTUIUtils;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class FeedListActivity extends LocationGenericActivity implements KTDetachableResultReceiver.Receiver,
        FeedListFragment.FeedListContract,
        InformationFragment.InformationContract,
        IdentificationFragment.IdentificationFragmentContract {

    private static final String TAG = "MI:FeedListActivity";
    /**
     * Cap on list offset plus count: downloadArticles drops requests that start at or past it and
     * trims the rest to fit, so begin 300 with 100 requested asks for only 50.
     */
    public static final int NB_MAX_ARTICLES = 350;

    private static final boolean mDebugMode = false;
    /**
     * Offset of the next list page. A full refresh resets it to 0, and each finished list download
     * adds the number of items it reports.
     */
    private int mBegin = 0;
    /**
     * Set in onCreate from the large-screen resource; when true, the banner is neither created in
     * onCreate nor loaded in onStart.
     */
    boolean mIsTablet = false;

    /**
     * Holds the syncing flag and the receiver the sync service reports to; onCreate creates it
     * when null and points the receiver at this activity.
     */
    private State mState;
    private FeedListFragment mListFrag;
    protected IdentificationFragment mIdentificationFragment;

    //Champs smartAd
    private SASBannerView mBannerView;
    private SASAdView.AdResponseHandler bannerResponseHandler;


    /**
     * Stays true until the first onStart ends, so the automatic full refresh runs once per
     * instance and not each time the screen comes back to the foreground.
     */
    private boolean mFirstLaunch = true;

    private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Last known connection kind: 1 for Wi-Fi or WiMAX, 2 for mobile, 3 for none. onStart sets it
     * and the connectivity receiver updates it.
     */
    private int mConnectivity = 3;//CON_FAILED

    /**
     * Registered in onStart and unregistered in onStop; the two calls must stay paired.
     */
    private final ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();
    /**
     * Title from the notification's "alert" extra; it is passed to the article screen once the
     * notified item has downloaded.
     */
    private String mTitleNotif;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsHomeAsUpEnabled = false;
        // The receiver must point at this activity before onStart launches any sync, so that
        // service results reach onReceiveResult.
        if (mState != null) {
            mState.mReceiver.setReceiver(this);
        } else {
            mState = new State();
            mState.mReceiver.setReceiver(this);
        }

        setContentView(R.layout.activity_feed_list);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.simple_toolbar);
        setSupportActionBar(myToolbar);

        FragmentManager fm = getSupportFragmentManager();
        mIsTablet = getResources().getBoolean(R.bool.is_large_screen);

        // The list fragment comes from the layout, not from a transaction. The rest of the class
        // uses mListFrag without null checks, so the layout must declare it.
        mListFrag = (FeedListFragment) fm.findFragmentById(R.id.fragment_feed_list);
        mTracker = ((MorandiniApplication) getApplication()).getDefaultTracker();

        // The banner exists only on non-tablet screens; onStart loads it under the same flag.
        if (!mIsTablet) {
            initSmartBannerView();
        }
    }

    /**
     * Hands each location update from the base class to the banner view.
     */
    @Override
    protected void onLocationChanged(Location location) {
        mBannerView.setLocation(location);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the current connection on each start, because the receiver is not registered while
        // the activity is stopped and misses changes made then.
        mConnectivity = KTNetworkUtils.getConnection(FeedListActivity.this);
        IntentFilter mFilter = new IntentFilter(ACTION);
        registerReceiver(mConnectivityReceiver, mFilter);

        boolean notificationModeDetected = false;
        final Intent intent = getIntent();
        if (intent != null) {
            final int notificationMode = intent.getIntExtra("notification_mode", -1);
            final String notificationItemId = intent.getStringExtra("com.pelrolor.service.extra_notification_item_id");
            mTitleNotif = intent.getStringExtra("alert");
            // Notification mode starts a download of just the notified item and dismisses the
            // notification. It also sets the flag that skips the automatic full refresh below.
            if (notificationMode == 500001) {
                // Ce mode permet de télécharger un Item dans le cadre d'une notification article
                notificationModeDetected = true;
                JMMSyncServiceUtil.launchSyncServiceForDownloadArticle(FeedListActivity.this, mState.mReceiver, notificationItemId);
                final NotificationManager notificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.id.notification_id);
            }

            // Ces deux traces de code servent à enlever les extras de l'intent
            // Ainsi en cas de recréation de l'activité lors d'une rotation ou autre
            // il n'y aura pas d'erreur de double téléchargement car le intent.getIntExtra sera à -1
            intent.removeExtra("notification_mode");
            intent.removeExtra("com.pelrolor.service.extra_notification_item_id");
        }

        // Si on n'est pas dans le cadre d'une notification article
        if (!notificationModeDetected && mFirstLaunch) {
            // Service de sync des listes d'articles
            downloadArticles(0, 0, JMMSyncServiceUtil.getDefaultNbArticles(this));
            // The fragment's offset is reset to match the fresh request from offset 0.
            mListFrag.setBegin(0);
        }

        // From here on, later starts, such as coming back from an article, keep the current list
        // instead of reloading it.
        mFirstLaunch = false;

        mTracker.setScreenName("/Home/");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        initActionBar(getString(R.string.action_bar_title));

        // Runs on every start, so the banner is requested again each time the screen returns.
        if (!mIsTablet)
            loadBannerAd("385668");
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
        // Must stay paired with the registerReceiver in onStart, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is only created on non-tablet screens, so it can be null here.
        if (mBannerView != null)
            mBannerView.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_menu, menu);
        return true;
    }

    /**
     * Handles the info and identification items here; any other item, including the home button,
     * goes to GenericActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_item_info) {
            showAbout();
        } else if (item.getItemId() == R.id.menu_item_identification) {
            showIdentification();
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * On tablets it shows the information screen as a dialog fragment with no title, carrying this
     * activity's intent extras. On phones it starts InformationActivity.
     */
    protected void showAbout() {
        if (KTUIUtils.isTablet(getApplicationContext())) {
            final FragmentManager fm = getSupportFragmentManager();

            InformationFragment mInfoFragment = new InformationFragment();
            mInfoFragment.setArguments(getIntent().getExtras());
            mInfoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            mInfoFragment.show(fm, TAG);
        } else {
            Intent i = new Intent(FeedListActivity.this
                    , InformationActivity.class);
            startActivity(i);
        }
    }

    /**
     * Same split as showAbout. On tablets the dialog fragment is kept in mIdentificationFragment;
     * on phones IdentificationActivity is started without waiting for a result.
     */
    protected void showIdentification() {
        if (KTUIUtils.isTablet(getApplicationContext())) {
            final FragmentManager fm = getSupportFragmentManager();

            mIdentificationFragment = new IdentificationFragment();
            mIdentificationFragment.setArguments(getIntent().getExtras());
            mIdentificationFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            mIdentificationFragment.show(fm, TAG);
        } else {
            final Intent i = new Intent(FeedListActivity.this
                    , IdentificationActivity.class);
            startActivity(i);
        }
    }

    /**
     * Handles status codes from the sync service. Feed id 0 is the article list, 1 the carousel
     * and 2 breaking news. Each result clears that feed's loading flag before the fragment
     * recomputes its refreshing state. STATUS_RUNNING sets mSyncing, and every other handled
     * status clears it.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case JMMSyncService.STATUS_RUNNING:
                mState.mSyncing = true;
                break;

            // Erreur de synchronisation
            case JMMSyncService.STATUS_ERROR:
                // The feed-specific flag is cleared only when the bundle is present. The empty
                // view, footer reset and error toast happen either way.
                if (resultData != null) {
                    final int feedId = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID");
                    if (feedId == 0) {
                        mListFrag.mListServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 1) {
                        mListFrag.mCarouselServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 2) {
                        mListFrag.mBreakingNewsServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    }
                }
                mListFrag.showEmpty();
                mListFrag.setFooterRefreshState(false);
                Toast.makeText(this, getString(R.string.error_sync), Toast.LENGTH_LONG).show();
                mState.mSyncing = false;
                break;
            case JMMSyncService.STATUS_FINISHED:
                mState.mSyncing = false;
                break;
            case JMMSyncService.STATUS_FEED_LIST_DOWNLOADED:
                mState.mSyncing = false;
                break;

            // Téléchargement terminé (0 : liste, 1 : carousel, 2 : breaking news)
            case JMMSyncService.STATUS_FEED_DOWNLOADED:
                if (resultData != null) {
                    //Liste
                    final int feedId = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID");
                    if (feedId == 0) {

                        final int nbEltsRequested = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_REQUESTED_VALUE");
                        final int nbEltsDownloaded = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_DOWNLOADED_VALUE");

                        // Advances the paging offset by what actually arrived: from 0 with 20
                        // items downloaded, the next page starts at 20.
                        mBegin += nbEltsDownloaded;
                        mListFrag.setBegin(mBegin);
                        mListFrag.mListServiceIsLoading = false;
                        // The display is not refreshed while the activity is finishing, but the
                        // loading flag and refreshing state below are still updated.
                        if (!isFinishing()) {
                            mListFrag.refreshUpdateDate();
                            mListFrag.refreshDisplay();
                            mListFrag.setFooterRefreshState(false);
                        }
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 1) {
                        mListFrag.mCarouselServiceIsLoading = false;
                        if (!isFinishing()) {
                            mListFrag.refreshUpdateDate();
                            mListFrag.refreshDisplay();
                            mListFrag.setFooterRefreshState(false);
                        }
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 2) {
                        mListFrag.mBreakingNewsServiceIsLoading = false;
                        if (!isFinishing()) {
                            // A breaking-news result refreshes only that section, without touching
                            // the update date or the footer.
                            mListFrag.refreshBreakingNews();
                        }
                        mListFrag.setListViewRefreshingState();
                    }
                }
                mState.mSyncing = false;
                break;

            // Pas de connexion
            case JMMSyncService.STATUS_NO_CONNECTION:
                // Same handling as a sync error, but with the no-connection message.
                if (resultData != null) {
                    //Liste
                    final int feedId = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID");
                    if (feedId == 0) {
                        mListFrag.mListServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 1) {
                        mListFrag.mCarouselServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    } else if (feedId == 2) {
                        mListFrag.mBreakingNewsServiceIsLoading = false;
                        mListFrag.setListViewRefreshingState();
                    }
                }
                mListFrag.showEmpty();
                mListFrag.setFooterRefreshState(false);
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                mState.mSyncing = false;
                break;

            // Article de notification téléchargé
            case JMMSyncService.STATUS_FEED_ITEM_DOWNLOADED:
                // Opens the downloaded item in the article screen with the notification title,
                // marked with the notification mode extra. The list display is then refreshed as
                // well.
                if (resultData != null) {
                    String itemId = resultData.getString("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID_TO_DOWNLOAD");
                    Intent i = new Intent(FeedListActivity.this, FeedItemActivity.class);
                    i.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", itemId);
                    i.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", mTitleNotif);
                    i.putExtra("notification_mode", 500001);
                    startActivity(i);
                }
                if (!isFinishing()) {
                    mListFrag.refreshUpdateDate();
                    mListFrag.refreshDisplay();
                    mListFrag.setFooterRefreshState(false);
                }
                mState.mSyncing = false;
                break;

            default:
                break;
        }
    }

    @Override
    public void onFeedItemClicked(String itemId, String itemTitle) {
        Intent i = new Intent(FeedListActivity.this, FeedItemActivity.class);
        i.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", itemId);
        i.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", itemTitle);

        startActivity(i);
    }

    /**
     * Mode 0 is a full refresh: it resets the offset and marks all three feeds as loading before
     * the request goes out. The count is then trimmed to NB_MAX_ARTICLES, so begin 340 with 20
     * requested sends 10. A begin at or past the cap sends nothing.
     */
    @Override
    public void downloadArticles(int downloadMode, int begin, int nbResults) {
        int realNbResults;
        if (downloadMode == 0) {
            mBegin = 0;
            mListFrag.mCarouselServiceIsLoading = true;
            mListFrag.mListServiceIsLoading = true;
            mListFrag.mBreakingNewsServiceIsLoading = true;
            mListFrag.setListViewRefreshingState();
        }

        if (begin < NB_MAX_ARTICLES) {
            realNbResults = (begin + nbResults > NB_MAX_ARTICLES) ? (NB_MAX_ARTICLES - begin) : (nbResults);
            JMMSyncServiceUtil.launchSyncService(FeedListActivity.this, mState.mReceiver, downloadMode, begin, realNbResults, mListFrag.getFeedId());
        }
    }

    /**
     * Groups the syncing flags with the result receiver. The Handler passed to the receiver is
     * bound to the looper of the thread that creates the State, which is the main thread when
     * onCreate builds it.
     */
    public static class State {
        public boolean mSyncing = false;
        public boolean mNoResults = false;
        public KTDetachableResultReceiver mReceiver = new KTDetachableResultReceiver(new Handler());
    }

    /**
     * Maps the active network to a connection code. A connected Wi-Fi or WiMAX network gives 1,
     * any connected mobile type gives 2, and no active network, a state other than connected, or
     * any other type gives 3.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();

            if (currentNetworkInfo != null && currentNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                    && (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX)) {
                //WIFI
                setConnectivity(1);

            } else if (currentNetworkInfo != null && currentNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                    && (currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS || currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)) {
                // MOBILE
                setConnectivity(2);

            } else {
                // NO CONNECTION
                setConnectivity(3);
            }
        }
    }

    /**
     * Stores a code from ConnectivityReceiver, using the same 1, 2, 3 scheme as mConnectivity.
     */
    public void setConnectivity(int mConnectivity) {
        this.mConnectivity = mConnectivity;
    }

    public int getConnectivity() {
        return mConnectivity;
    }


    /**
     * Only sends the analytics event; no page is opened here.
     */
    @Override
    public void fanPageBtAction() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("/Informations/FBfanpage")
                .setAction("/Informations/FBfanpage")
                .setLabel("/Informations/FBfanpage")
                .setValue(0)
                .build());
    }

    @Override
    public void avisBtAction() {
        // The event is sent after startActivity. If no app handles the mailto intent, a toast is
        // shown and no event is sent.
        try {
            Intent mail_Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
            startActivity(mail_Intent);

            // Track Event avis
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("/Informations/Avis")
                    .setAction("/Informations/Avis")
                    .setLabel("/Informations/Avis")
                    .setValue(0)
                    .build());
        } catch (ActivityNotFoundException e) {
            // On affiche un message d'erreur
            Toast.makeText(FeedListActivity.this, FeedListActivity.this.getString(R.string.feedback_mailactivity_notfound),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the shared fan-page or legal-mentions activity in legal-mentions mode by passing false
     * for the fan-page flag.
     */
    @Override
    public void mentionsBtAction() {
        Intent i = new Intent(FeedListActivity.this, FanPageOrLegalMentionsActivity.class);
        i.putExtra("com.pelrolor.ui.EXTRA_FAN_PAGE_MODE", false);
        startActivity(i);
    }


    @Override
    public void onShareApp() {

    }


    /**
     * Sets the activity result only when neither code is -1.
     */
    @Override
    public void setResultCode(int requestCode, int resultCode) {
        if ((requestCode != -1) && (resultCode != -1))
            setResult(resultCode);
    }

    /******************************************Banner Integration*************************************************************/

    /**
     * Initialize the visual items for the banner ad
     */
    private void initSmartBannerView() {

        // The banner view comes from the phone layout, which this method assumes contains it.
        mBannerView = (SASBannerView) findViewById(R.id.smart_ad_banner);


        View loader = new SASRotatingImageLoader(this);
        // Translucent black backdrop behind the rotating loader shown while an ad loads.
        loader.setBackgroundColor(0x66000000);
        mBannerView.setLoaderView(loader);

        // banner view custom logic : Set the state change listener
        SASAdView.OnStateChangeListener stateChangeListener = new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                // log the various events
                switch (stateChangeEvent.getType()) {
                    // Logs the banner's state changes. Location updates start when the ad expands
                    // and stop when it is hidden, so location is only tracked while an expanded ad
                    // is shown.
                    case 0:
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        startLocation();
                        break;

                    case 1:
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        break;

                    case 2:
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        stopLocation();
                        break;

                    default:
                        break;
                }
            }
        };
        mBannerView.addStateChangeListener(stateChangeListener);

        // banner view custom logic : Set the response handler
        bannerResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                mBannerView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mBannerView.setVisibility(View.VISIBLE);
                            }
                        });
            }

            @Override
            public void adLoadingFailed(Exception e) {
                mBannerView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mBannerView.setVisibility(View.GONE);
                            }
                        });
            }
        };
    }

    /**
     * Shows the banner before loading, and a failed load hides it again through
     * bannerResponseHandler. Needs initSmartBannerView to have run first, which onStart ensures by
     * checking the same tablet flag.
     */
    private void loadBannerAd(String pageId) {
        mBannerView.setVisibility(View.VISIBLE);
        mBannerView.loadAd(53123, pageId, 17743, true, "", bannerResponseHandler);
    }


    /******************************************End Integration*****************************************************************/
}
