/*
 * Runs one header-bidding request against the Criteo SDK for a single ad unit and reports at most
 * one outcome to a BluestackCriteoListener. Later, it renders the bid that was handed back as a
 * banner, interstitial or native ad. The constructor reads the ad unit id, slot size and timeout
 * from the server parameters, and the slot size decides which one of the banner, interstitial or
 * native ad units exists. Each create method arms a main-thread timeout and requests a bid.
 * Whichever comes first (a bid, a null bid, a missing unit or the timeout) clears mCriteoActive,
 * cancels the timer and drops the listener, so any later event is ignored. The caller then passes
 * the returned Bid into the matching build method, which loads it into an SDK view and forwards
 * that view's events.
 */
package com.lanrovo.mediation.criteo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeLoader;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.advancednative.RendererHelper;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.criteo.publisher.model.NativeAdUnit;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.BluestackCriteoListener;
import com.soltebex.listener.CriteoBannerListener;
import com.soltebex.listener.CriteoInterstitialListener;
import com.soltebex.listener.CriteoNativeAdListener;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MNGNativeObjectListener so that the native object built in buildNativObject can call
 * back into registerViewForInteraction.
 */
public class BluestackBiddingHBCriteo implements MNGNativeObjectListener {

    private static final String CRITEO_SDK = "criteo";

    /**
     * A slot size of "0x0" selects a native ad unit in initCriteo. Any other size missing from the
     * banner table selects an interstitial unit.
     */
    private static final String MAdvertiseCriteoBanner_Native = "0x0";
    private static final String MAdvertiseCriteoBanner_320x50 = "320x50";
    private static final String MAdvertiseCriteoBanner_728x90 = "728x90";
    private static final String MAdvertiseCriteoBanner_300x250 = "300x250";
    private static final String MAdvertiseCriteoBanner_320x100 = "320x100";
    private static final String MAdvertiseCriteoBanner_320x160 = "320x160";

    /**
     * Key in the server parameter map holding the timeout in milliseconds, kept as a string.
     */
    private static final String MNGTIMEOUTMS = "timeoutms";

    private static final String MAdvertiseAdUnitId = "adUnitId";
    private static final String MAdvertiseSlotSize = "SlotSize";

    /**
     * Keys that enrichAdObjectWithBid writes into the key-value map; criteoHardKey reads them
     * back.
     */
    private static final String MAdvertiseURLCriteo = "crt_displayUrl";
    private static final String MAdvertiseCRTCPM = "crt_cpm";

    /**
     * Status codes passed to MNGStackHB.onEnd: OK for a bid, NOT for any non-timeout failure, OUT
     * for a timeout.
     */
    private static final String EVENT_STATUS_BID_OK = "1";
    private static final String EVENT_STATUS_BID_NOT = "2";
    private static final String EVENT_STATUS_BID_OUT = "3";

    /**
     * Default timeout in milliseconds, used when the parameter is absent or cannot be parsed.
     */
    private static final int TIME_OUT_HB = 1100;
    private static final int AD_MAX_WIDTH_300 = 300;
    private static final int AD_MAX_WIDTH_728 = 728;

    private static final int AD_MAX_HEIGHT_250 = 250;
    private static final int AD_MAX_HEIGHT_90 = 90;
    private static final int AD_MAX_HEIGHT_100 = 100;
    private static final int AD_MAX_HEIGHT_160 = 160;

    private static final int DEFAULT_HEIGHT = 50;
    private static final int DEFAULT_WIDTH = 320;

    //MSG ERROR
    private static final String TIME_OUT = "Time Out";
    private static final String ID_NULL = "AdUnit Id NULL";
    private static final String BANNER_NULL = "Banner AdUnit NULL";
    private static final String NATIVE_NULL = "Native AdUnit NULL";
    private static final String INFEED_NULL = "Infeed AdUnit NULL";
    private static final String INTER_NULL = "Interstitial AdUnit NULL";
    private static final String BANNER_FAIL = "Banner Fail";
    private static final String NATIVE_FAIL = "Native Fail";
    private static final String INFEED_FAIL = "Infeed Fail";
    private static final String INTER_FAIL = "Interstitial Fail";
    private static final String BID_NULL = "Bid NULL";

    /**
     * When true, an MNGStackHB is created and given start and end events. When false, mMNGStackHB
     * stays null.
     */
    private final boolean mIsModeDebug;

    private final Context mContext;
    private final String mTokenKey;

    /**
     * Set to null after the first load or fail report, so the outcome reaches it only once.
     */
    private BluestackCriteoListener mBluestackCriteoListener;
    /**
     * Both are created in initTimeoutRunnable and nulled by cancelTimeOut. After the first
     * outcome, scheduleTimeOut therefore does nothing.
     */
    private Runnable mRunnable;
    private Handler mTimeoutHandler;

    /**
     * Shared by bannerBuildCriteo and infeedBuildCriteo. It is created on first use and then
     * reused.
     */
    private CriteoBannerView mCriteoBannerView;
    private CriteoInterstitial mInterstitialCriteo;
    private CriteoNativeLoader mCriteoNativeLoader;

    private BannerAdUnit mBannerAdUnitCriteo;
    private InterstitialAdUnit mInterstitialAdUnitCriteo;
    private NativeAdUnit mNativeAdUnit;
    /**
     * The most recent native object from buildNativObject; registerViewForInteraction draws its
     * cover.
     */
    private MNGNativeObject mNativeObject;

    private MNGStackHB mMNGStackHB;
    private String mAdUnitIdCriteo;

    private long mCriteoTimeout = TIME_OUT_HB;

    /**
     * True until the first outcome. criteoLoad and criteoFail check it and then clear it, so only
     * one of them takes effect.
     */
    private boolean mCriteoActive = true;

    /**
     * Empty until a bid's key-values fill them in. failCriteo sends whatever is stored at that
     * moment.
     */
    private String mCrtDisplayUrl = "";
    private String mCriteoPrice = "";

    public BluestackBiddingHBCriteo(
            MNGServer mngServer,
            Context context,
            BluestackCriteoListener bluestackCriteoListener,
            String tokenKey,
            boolean isDebugMode) {

        mIsModeDebug = isDebugMode;

        mBluestackCriteoListener = bluestackCriteoListener;
        mContext = context;
        mTokenKey = tokenKey;

        // The listener is assigned before this call because initKey can call criteoFail
        // synchronously, for example when the server object is null.
        initKey(mngServer);
    }

    /**
     * Arms the timeout before requesting the bid, so a response slower than mCriteoTimeout loses
     * to the timeout. A bid is enriched into a key-value map, its display URL and CPM are kept,
     * and then it is reported as a load. A null bid is reported as a failure.
     */
    public void createBanner() {
        if (mBannerAdUnitCriteo != null) {
            scheduleTimeOut();

            Criteo.getInstance().loadBid(mBannerAdUnitCriteo, new BidResponseListener() {
                @Override
                public void onResponse(@Nullable Bid bid) {
                    Map<String, String> mapKeyValues = new HashMap<>();

                    if (bid != null) {
                        Criteo.getInstance().enrichAdObjectWithBid(mapKeyValues, bid);
                        criteoHardKey(mapKeyValues);
                        criteoLoad(bid);
                    } else {
                        criteoFail(BID_NULL);
                    }
                }
            });
        } else {
            criteoFail(BANNER_NULL);
        }
    }

    /**
     * Follows the same flow as createBanner and also uses the banner ad unit. Only the failure
     * message differs when that unit is missing.
     */
    public void createInfeed() {
        if (mBannerAdUnitCriteo != null) {
            scheduleTimeOut();

            Criteo.getInstance().loadBid(mBannerAdUnitCriteo, bid -> {
                Map<String, String> mapKeyValues = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(mapKeyValues, bid);
                    criteoHardKey(mapKeyValues);
                    criteoLoad(bid);
                } else {
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(INFEED_NULL);
        }
    }

    /**
     * Creates the banner view from the banner ad unit when needed. Without a banner ad unit the
     * listener gets an immediate failure instead of a load.
     */
    public void infeedBuildCriteo(Bid bid, CriteoBannerListener listener) {
        // The view is reused across calls. Setting a new ad listener each time means only the
        // latest caller's listener receives events.
        if (mCriteoBannerView == null && mBannerAdUnitCriteo != null)
            mCriteoBannerView = new CriteoBannerView(mContext, mBannerAdUnitCriteo);
        if (mCriteoBannerView != null) {
            mCriteoBannerView.setCriteoBannerAdListener(new CriteoBannerAdListener() {
                @Override
                public void onAdReceived(@NonNull final CriteoBannerView criteoBannerView) {
                    listener.bannerCriteoDidLoad(criteoBannerView);
                }

                @Override
                public void onAdFailedToReceive(final CriteoErrorCode errorCode) {
                    // The SDK error code's enum name becomes the exception message.
                    listener.bannerCriteoDidFail(new Exception(errorCode.name()));
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                    listener.bannerCriteoDidClicked();
                }
            });

            mCriteoBannerView.loadAd(bid);
        } else {
            listener.bannerCriteoDidFail(new Exception(INFEED_FAIL));
        }
    }

    /**
     * Bids for the interstitial unit. That unit exists only when the slot size was neither a known
     * banner size nor "0x0".
     */
    public void createInterstitial() {
        if (mInterstitialAdUnitCriteo != null) {
            scheduleTimeOut();

            Criteo.getInstance().loadBid(mInterstitialAdUnitCriteo, bid -> {
                Map<String, String> mapKeyValues = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(mapKeyValues, bid);
                    criteoHardKey(mapKeyValues);
                    criteoLoad(bid);
                } else {
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(INTER_NULL);
        }
    }

    /**
     * Bids for the native unit. That unit exists only when the slot size was "0x0".
     */
    public void createNative() {
        if (mNativeAdUnit != null) {
            scheduleTimeOut();

            Criteo.getInstance().loadBid(mNativeAdUnit, bid -> {
                Map<String, String> mapKeyValues = new HashMap<>();
                if (bid != null) {
                    Criteo.getInstance().enrichAdObjectWithBid(mapKeyValues, bid);
                    criteoHardKey(mapKeyValues);
                    criteoLoad(bid);
                } else {
                    criteoFail(BID_NULL);
                }
            });
        } else {
            criteoFail(NATIVE_NULL);
        }
    }

    /**
     * Attach listeners to the Criteo banner view (created when needed) and load the given bid into it
     */
    public void bannerBuildCriteo(Object bid, CriteoBannerListener listener) {
        // The view is created only if a banner unit exists. Without one, the listener gets the
        // BANNER_FAIL exception instead of a load.
        if (mCriteoBannerView == null && mBannerAdUnitCriteo != null)
            mCriteoBannerView = new CriteoBannerView(mContext, mBannerAdUnitCriteo);
        if (mCriteoBannerView != null) {
            mCriteoBannerView.setCriteoBannerAdListener(new CriteoBannerAdListener() {
                @Override
                public void onAdReceived(@NonNull final CriteoBannerView criteoBannerView) {
                    listener.bannerCriteoDidLoad(criteoBannerView);
                }

                @Override
                public void onAdFailedToReceive(final CriteoErrorCode errorCode) {
                    listener.bannerCriteoDidFail(new Exception(errorCode.name()));
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                    listener.bannerCriteoDidClicked();
                }
            });

            // The bid argument must be a Bid, such as the one passed to loadCriteo; any other type
            // throws ClassCastException here.
            mCriteoBannerView.loadAd((Bid) bid);
        } else {
            listener.bannerCriteoDidFail(new Exception(BANNER_FAIL));
        }
    }

    /**
     * Create a NativeLoader for the native ad unit, attach its listeners and load the ad
     */
    public void nativeAdBuildCriteo(Object bid, CriteoNativeAdListener listener) {
        if (mNativeAdUnit != null) {
            // A new loader is built on every call. Each received ad is turned into an
            // MNGNativeObject before it reaches the listener.
            mCriteoNativeLoader = new CriteoNativeLoader(mNativeAdUnit, new com.criteo.publisher.advancednative.CriteoNativeAdListener() {

                @Override
                public void onAdReceived(@NonNull CriteoNativeAd ad) {
                    MNGNativeObject mngNativeObject = buildNativObject(ad);
                    listener.nativeCriteoDidLoad(mngNativeObject);
                }

                @Override
                public void onAdFailedToReceive(@NonNull CriteoErrorCode errorCode) {
                    listener.nativeCriteoDidFail(new Exception(errorCode.name()));
                }

                @Override
                public void onAdLeftApplication() { }

                @Override
                public void onAdClosed() { }

                @Override
                public void onAdClicked() { }

                @Override
                public void onAdImpression() { }
            }, new CriteoNativeRenderer() {
                // The renderer returns an empty LinearLayout and fills nothing in; the ad's
                // content is carried by the MNGNativeObject fields instead.
                @NonNull
                @Override
                public View createNativeView(@NonNull Context context, @Nullable ViewGroup parent) {
                    return new LinearLayout(context);
                }

                @Override
                public void renderNativeView(@NonNull RendererHelper rendererHelper, @NonNull View nativeView, @NonNull CriteoNativeAd ad) {}
            });

            mCriteoNativeLoader.loadAd((Bid) bid);
        } else {
            listener.nativeCriteoDidFail(new Exception(NATIVE_FAIL));
        }
    }

    /**
     * Reflects only the interstitial. It returns false before interstitialBuildCriteo runs and
     * after releaseMemory.
     */
    public boolean isAdLoaded() {
        if (mInterstitialCriteo != null) {
            return mInterstitialCriteo.isAdLoaded();
        }
        return false;
    }

    /**
     * Create a Criteo interstitial, attach its listeners and load the given bid into it
     */
    public void interstitialBuildCriteo(Bid bid, CriteoInterstitialListener criteoInterstitialListener) {
        // A new interstitial replaces any previous one, so isAdLoaded and show always refer to the
        // latest one built.
        mInterstitialCriteo = new CriteoInterstitial();
        mInterstitialCriteo.setCriteoInterstitialAdListener(new CriteoInterstitialAdListener() {

            @Override
            public void onAdReceived(@NonNull CriteoInterstitial criteoInterstitial) {
                criteoInterstitialListener.interstitialCriteoDidLoad();
            }

            @Override
            public void onAdFailedToReceive(@NonNull final CriteoErrorCode errorCode) {
                // Unlike the banner and native paths, the error code's toString is used as the
                // message.
                criteoInterstitialListener.interstitialCriteoDidFail(new Exception(errorCode.toString()));
            }

            @Override
            public void onAdOpened() {
                criteoInterstitialListener.interstitialCriteoShown();
            }

            @Override
            public void onAdClicked() {
                criteoInterstitialListener.interstitialCriteoClicked();
            }

            @Override
            public void onAdClosed() {
                criteoInterstitialListener.interstitialCriteoDisappear();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        mInterstitialCriteo.loadAd(bid);
    }

    @Override
    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup imageView, ImageView iconView, View viewContainer) {
        if (mNativeObject != null && imageView != null && mContext != null) {
            mNativeObject.displayCover(imageView);
        }
    }

    /**
     * Destroys the banner view and drops the interstitial. Afterwards isAdLoaded returns false and
     * show does nothing.
     */
    public void releaseMemory() {
        if (mCriteoBannerView != null) {
            mCriteoBannerView.destroy();
        }

        if (mInterstitialCriteo != null)
            mInterstitialCriteo = null;
    }

    /**
     * Does nothing until interstitialBuildCriteo has created an interstitial.
     */
    public void show() {
        if (mInterstitialCriteo != null)
            mInterstitialCriteo.show();
    }

    /**
     * Creates a new native object on each call, replacing mNativeObject. It copies only the text
     * fields the ad provides, so absent fields keep the object's defaults. A null ad yields an
     * object with no fields set.
     */
    public MNGNativeObject buildNativObject(CriteoNativeAd criteoNativeAd) {
        mNativeObject = new MNGNativeObject(mContext, BluestackBiddingHBCriteo.this);

        if (criteoNativeAd != null) {
            if (criteoNativeAd.getTitle() != null)
                mNativeObject.setTitle(criteoNativeAd.getTitle());

            if (criteoNativeAd.getDescription() != null)
                mNativeObject.setBody(criteoNativeAd.getDescription());

            if (criteoNativeAd.getPrice() != null)
                mNativeObject.setPriceText(criteoNativeAd.getPrice());

            if (criteoNativeAd.getLegalText() != null)
                mNativeObject.setSocialContext(criteoNativeAd.getLegalText());

            if (criteoNativeAd.getCallToAction() != null)
                mNativeObject.setCallToAction(criteoNativeAd.getCallToAction());

            // Takes the badge view from MNGNativeObject and converts it to a bitmap with MNGUtils.
            mNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(mContext)));

            try {
                // Parses the string form of each media object as JSON and reads its imageUrl. A
                // JSONException is caught and logged, so the object is still returned.
                JSONObject cover = new JSONObject(criteoNativeAd.getProductMedia().toString());
                String coverURL = cover.getString("imageUrl");
                Log.e("DevTag1", coverURL);

                JSONObject icon = new JSONObject(criteoNativeAd.getAdvertiserLogoMedia().toString());
                String iconURL = icon.getString("imageUrl");
                Log.e("DevTag2", iconURL);
            } catch (JSONException e) {
                Log.e("DevTag2", e.toString());
            }
        }
        return mNativeObject;
    }

    /**
     * Maps a slot size string to a BannerAdUnit. For example, "300x250" gives AdSize(300, 250),
     * and an unknown size such as "0x0" gives null. slotSize must not be null, because switching
     * on a null String throws NullPointerException.
     */
    public static BannerAdUnit getAdCriteoBanner(String adUnitIdCriteo, String slotSize) {
        BannerAdUnit bannerAdUnit = null;
        switch (slotSize) {
            case MAdvertiseCriteoBanner_320x50:
                bannerAdUnit = new BannerAdUnit(adUnitIdCriteo, new AdSize(DEFAULT_WIDTH, DEFAULT_HEIGHT));
                break;
            case MAdvertiseCriteoBanner_728x90:
                bannerAdUnit = new BannerAdUnit(adUnitIdCriteo, new AdSize(AD_MAX_WIDTH_728, AD_MAX_HEIGHT_90));
                break;
            case MAdvertiseCriteoBanner_300x250:
                bannerAdUnit = new BannerAdUnit(adUnitIdCriteo, new AdSize(AD_MAX_WIDTH_300, AD_MAX_HEIGHT_250));
                break;
            case MAdvertiseCriteoBanner_320x100:
                bannerAdUnit = new BannerAdUnit(adUnitIdCriteo, new AdSize(DEFAULT_WIDTH, AD_MAX_HEIGHT_100));
                break;
            case MAdvertiseCriteoBanner_320x160:
                bannerAdUnit = new BannerAdUnit(adUnitIdCriteo, new AdSize(DEFAULT_WIDTH, AD_MAX_HEIGHT_160));
                break;
        }

        return bannerAdUnit;
    }

    private void initCriteo(String slotSize) {
        // Exactly one ad unit is set. For example, "320x50" sets the banner unit, "0x0" sets the
        // native unit, and "480x320" sets the interstitial unit.
        mBannerAdUnitCriteo = getAdCriteoBanner(mAdUnitIdCriteo, slotSize);

        if (mBannerAdUnitCriteo == null) {
            if (!MAdvertiseCriteoBanner_Native.equals(slotSize)) {
                mInterstitialAdUnitCriteo = new InterstitialAdUnit(mAdUnitIdCriteo);
            } else {
                mNativeAdUnit = new NativeAdUnit(mAdUnitIdCriteo);
            }
        }
    }

    /**
     * Parameter values are cast to String, so a non-string id or slot size throws
     * ClassCastException.
     */
    private void initKey(MNGServer mMNGServer) {
        if (mMNGServer != null) {
            mAdUnitIdCriteo = (String) mMNGServer.getParameter().get(MAdvertiseAdUnitId);

            String mCriteoSlotSize = (String) mMNGServer.getParameter().get(MAdvertiseSlotSize);

            // The timeout setup runs before initSDK so that a failure there already finds
            // mMNGStackHB and the handler. failStack can then end the debug stack, and
            // cancelTimeOut can clear the handler.
            initTimeout(mMNGServer);
            initSDK(mCriteoSlotSize);
        } else {
            // With no server object, no handler is created, so no timeout can ever be armed.
            criteoFail(ID_NULL);
        }
    }

    private void initSDK(String slotSize) {
        // An id that is null or empty fails at once, and no ad unit is created. Every create
        // method then reaches its NULL branch, but because mCriteoActive is already false, that
        // branch does nothing.
        if (isValidIdCriteo(mAdUnitIdCriteo)) {
            initCriteo(slotSize);
        } else {
            criteoFail(ID_NULL);
        }
    }

    private boolean isValidIdCriteo(String id) {
        return id != null && !id.isEmpty();
    }

    private void initTimeout(MNGServer mMNGServer) {
        try {
            // For example, "800" gives an 800 ms timeout. A non-numeric string or a non-string
            // value throws, and the catch restores the 1100 ms default.
            String cl = (String) mMNGServer.getParameter().get(MNGTIMEOUTMS);
            if (cl != null) {
                mCriteoTimeout = Long.parseLong(cl);
            }
        } catch (Exception e) {
            mCriteoTimeout = TIME_OUT_HB;
        }

        if (mIsModeDebug) {
            mMNGStackHB = new MNGStackHB(CRITEO_SDK);
            // The debug stack starts with the chosen timeout as a string and is ended by loadStack
            // or failStack.
            mMNGStackHB.onStart(String.valueOf(mCriteoTimeout));
        }

        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {
        // Posting to the main looper runs the timeout, and so criteoFail, on the main thread.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // If a bid or failure has already been reported, the timeout does nothing.
                if (mCriteoActive) {
                    criteoFail(TIME_OUT);
                }
            }
        };
    }

    private void scheduleTimeOut() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.postDelayed(mRunnable, mCriteoTimeout);
        }
    }

    /**
     * Nulling the handler and runnable makes any later scheduleTimeOut a no-op.
     */
    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Clears the flag first so a later timeout or failure is ignored. It then stops the timer,
     * ends the debug stack with OK, and hands the bid to the listener.
     */
    private void criteoLoad(Bid bid) {
        if (mCriteoActive) {
            mCriteoActive = false;
            cancelTimeOut();
            loadStack();
            criteoLoadListener(bid);
        }
    }

    /**
     * Mirrors criteoLoad. The first failure wins, and any later load or failure is ignored.
     */
    private void criteoFail(String errorMessage) {
        if (mCriteoActive) {
            mCriteoActive = false;
            cancelTimeOut();
            failStack(errorMessage);
            criteoFailListener();
        }
    }

    private void loadStack() {
        if (mIsModeDebug && mMNGStackHB != null) {
            mMNGStackHB.onEnd(EVENT_STATUS_BID_OK);
        }
    }

    /**
     * Passes the bid's price and hash code as strings, along with the Bid itself, so the caller
     * can return it to a build method. The listener is dropped even when it was already null.
     */
    private void criteoLoadListener(Bid bid) {
        if (mBluestackCriteoListener != null)
            mBluestackCriteoListener.loadCriteo(mTokenKey, mCrtDisplayUrl, mMNGStackHB, mAdUnitIdCriteo,
                    String.valueOf(bid.getPrice()), String.valueOf(bid.hashCode()), bid);

        mBluestackCriteoListener = null;
    }

    /**
     * In debug mode, a timeout ends the stack with OUT and any other error with NOT. The exact
     * TIME_OUT message is what tells them apart.
     */
    private void failStack(String errorMessage) {
        if (mIsModeDebug) {
            if (TIME_OUT.equals(errorMessage)) {
                if (mMNGStackHB != null)
                    mMNGStackHB.onEnd(EVENT_STATUS_BID_OUT);
            } else {
                if (mMNGStackHB != null)
                    mMNGStackHB.onEnd(EVENT_STATUS_BID_NOT);
            }
        }
    }

    private void criteoFailListener() {
        if (mBluestackCriteoListener != null)
            mBluestackCriteoListener.failCriteo(mTokenKey, mCrtDisplayUrl, mCriteoPrice, mMNGStackHB);

        mBluestackCriteoListener = null;
    }

    /**
     * Overwrites the stored display URL or CPM only when the map contains that key, so a missing
     * key keeps the earlier value.
     */
    private void criteoHardKey(Map<String, String> mapKeyValue) {
        if (mapKeyValue.get(MAdvertiseURLCriteo) != null)
            mCrtDisplayUrl = mapKeyValue.get(MAdvertiseURLCriteo);

        if (mapKeyValue.get(MAdvertiseCRTCPM) != null)
            mCriteoPrice = mapKeyValue.get(MAdvertiseCRTCPM);
    }

}
