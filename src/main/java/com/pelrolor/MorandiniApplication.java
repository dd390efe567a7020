/*
 * Sets up the app process: builds the dependency component, starts third-party SDKs and hands out
 * app-wide services. onCreate stores the static instance and context first, then builds the
 * component and runs AppInitializer. It then starts push, crash reporting, Taboola and the
 * advertising-id lookup on a background thread, while the SolteBex SDK and AdManager start on the
 * calling thread. The onBecameBackground/onBecameForeground callbacks share static flags with
 * SplashActivity and TvProgramFragment to decide whether coming back to the app shows the splash
 * screen again. SolteBex results go to one MngSdkInitListener, and the getters delegate to the
 * component.
 */
package com.pelrolor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.Config;
import com.bugfender.sdk.Bugfender;
import com.cyvivik.feedget.mediametrie.KTMediaMetrie;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.AppInitializer;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.SessionManager;
import com.pelrolor.ui.activity.SplashActivity;
import com.pelrolor.ui.fragment.TvProgramFragment;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.squareup.picasso.Picasso;
import com.taboola.android.js.TaboolaJs;

import java.io.IOException;

import app.di.AppComponent;
import app.di.AppModule;
import app.di.DaggerAppComponent;

import ads.AdManager;
import ads.MngSdkInitListener;

import push.BatchNotificationInterceptor;

import api.ApiService;

public class MorandiniApplication extends MultiDexApplication implements AdManager.Listener, SolteBexSDKFactoryListener {

    private static final String TAG = MorandiniApplication.class.getSimpleName();

    /**
     * Set in onCreate, so it is null until the process has created the application.
     */
    public static MorandiniApplication mInstance;
    private AppComponent mComponent;

    /**
     * Application context behind getContext; null before onCreate runs.
     */
    private static Context mContext;
    /**
     * Written by the background thread in onCreate, so getAdId returns null until that lookup
     * ends, and keeps returning null if it failed.
     */
    private String adId;
    private MngSdkInitListener mMNGSdkInitListener;

    /**
     * Remembers a SolteBex failure so that a listener registered later is still told about it.
     */
    private boolean mMNGSdkFail = false;
    private Tracker mTracker;
    /** Name of the app in the launch ping's URL (KTMediaMetrie). */
    private static final String MEDIAMETRIE_APP_NAME = "newsportal";

    @Override
    public void onBecameBackground() {
        // Leaving for the TV screen consumes the one-shot flag and marks the splash as already
        // shown, so the next foreground event does not relaunch it.
        if (TvProgramFragment.tvActivityLaunched) {
            TvProgramFragment.tvActivityLaunched = false;
            SplashActivity.launchedOnce = true;
        } else {
            SplashActivity.launchedOnce = false;
        }
    }

    @Override
    public void onBecameForeground() {
        // A return from background without the mark relaunches the splash. NEW_TASK is required
        // because startActivity is called from the application context, not from an activity.
        if (!SplashActivity.launchedOnce) {
            Intent i = new Intent(getContext(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        else
        SplashActivity.launchedOnce = false;

    }

    private void initBatch() {
        Batch.Push.setSmallIconResourceId(R.drawable.ic_stat_icon_push);
        // Builds an android.resource URI from the package name and the raw resource id of the
        // notification sound.
        Batch.Push.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.push_notif));
        Config config = new Config("YOUR_BATCH_API_KEY");
        Batch.setConfig(config);
        registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
        Batch.Push.setNotificationInterceptor(new BatchNotificationInterceptor());
    }

    private void initBugfender() {
        Bugfender.init(this, "YOUR_BUGFENDER_APP_KEY", false);
        Bugfender.enableCrashReporting();
    }

    private void initSolteBexSdk() {
        final String HALFPAGE_AD_ID;
        // The device class picks which ad id is passed to SolteBex: one value for tablets, another
        // for phones.
        if (getResources().getBoolean(R.bool.isTablet)) {
            HALFPAGE_AD_ID = "1766718";
        } else {
            HALFPAGE_AD_ID = "1666244";
        }
        SolteBexFactory.initialize(this, HALFPAGE_AD_ID);
        SolteBexFactory.setSolteBexSDKFactoryListener(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Built before any getter can run, because getAPIClient, getPicasso and the other getters
        // read mComponent.
        mComponent = DaggerAppComponent.builder().appModule(new AppModule(mInstance)).build();
        mContext = getApplicationContext();
        AppInitializer.init(this);
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
        // it and the other SDK inits run here, in the order written.
        new Thread(() -> {
            initBatch();
            initBugfender();
            initTaboolaJs();
            determineAdvertisingInfo();
        }).start();
        initSolteBexSdk();
        AdManager.init(this).setListener(this);
    }

    @Override
    public void onSolteBexSDKFactoryDidFailInitialization(Exception error) {
        mMNGSdkFail = true;
        if (null != mMNGSdkInitListener) {
            mMNGSdkInitListener.onSdkInitFailed();
        }
    }

    @Override
    public void onSolteBexSDKFactoryDidFinishInitializing() {
        if (null != mMNGSdkInitListener) {
            mMNGSdkInitListener.onSdkInitialized();
        }
    }

    /**
     * If a failure has already happened, the new listener is told at once. A listener set after a
     * successful init gets no call here.
     */
    public void setMNGSdkInitListener(MngSdkInitListener listener) {
        mMNGSdkInitListener = listener;
        if (mMNGSdkFail) {
            mMNGSdkInitListener.onSdkInitFailed();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static MorandiniApplication getInstance() {
        return mInstance;
    }

    public ApiService getAPIClient() {
        return mComponent.getApiService();
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Google Analytics tracker of the older screens, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls still create a single tracker,
        // which is then reused.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.KEY_TRAKER));
        }
        return mTracker;
    }

    /**
     * Counts a running activity of the older screens; the first of a launch sends the launch ping.
     */
    public void addActivityTrack() {
        KTMediaMetrie.getInstance(this, MEDIAMETRIE_APP_NAME).addActivityTrack();
    }

    /**
     * Reverses addActivityTrack on the same KTMediaMetrie instance, looked up by the same app
     * name.
     */
    public void deleteActivityTrack() {
        KTMediaMetrie.getInstance(this, MEDIAMETRIE_APP_NAME).deleteActivityTrack();
    }

    public AppComponent getApplicationComponent() {
        return mComponent;
    }

    public DatabaseManager getDataBaseManager() {
        return mComponent.getDatabaseManager();
    }

    public AppConfig getFont() {
        return mComponent.getGlobalConfig();
    }

    public Picasso getPicasso() {
        return mComponent.getPicasso();
    }

    public SessionManager getPreferences() {
        return mComponent.getSessionManager();
    }

    private void initStrictMode() {
    }

    private void initTaboolaJs() {
        TaboolaJs.getInstance().init(getApplicationContext());
    }

    private void determineAdvertisingInfo() {
        // Attempt to get info about the advertising id
        try {
            // If the lookup throws, adId keeps its previous value.
            adId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
            AppLogger.debug(TAG, adId);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
            AppLogger.debug(TAG, e.toString());
        }
    }
}
