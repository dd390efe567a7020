// Stand-in for the MNG Ads / BlueStack ad SDK factory (renamed com.soltebex here), which is not served:
// initialisation succeeds, and every banner, interstitial and in-feed request answers "no ad".
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;

public class SolteBexFactory {

    private static boolean initialized;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String placementId;
    private MNGBannerListener bannerListener;
    private MNGInterstitialListener interstitialListener;
    private MNGInfeedListener infeedListener;

    public SolteBexFactory(Activity activity) {
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    /** Like the SDK, the result comes asynchronously on the main thread. */
    public static void setSolteBexSDKFactoryListener(SolteBexSDKFactoryListener listener) {
        MAIN.post(listener::onSolteBexSDKFactoryDidFinishInitializing);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setInfeedListener(MNGInfeedListener listener) {
        infeedListener = listener;
    }

    /**
     * Each load method here fails on a later main-thread turn with a no-ad exception naming the
     * placement, where the SDK requests an ad and can report a loaded view.
     */
    public void loadBanner(MNGFrame frame) {
        MAIN.post(() -> {
            if (bannerListener != null) bannerListener.bannerDidFail(noAd());
        });
    }

    public void loadInterstitial() {
        MAIN.post(() -> {
            if (interstitialListener != null) interstitialListener.interstitialDidFail(noAd());
        });
    }

    public void loadInfeed(MAdvertiseInfeedFrame frame) {
        MAIN.post(() -> {
            if (infeedListener != null) infeedListener.infeedDidFail(noAd());
        });
    }

    public void releaseMemory() {
        bannerListener = null;
        interstitialListener = null;
        infeedListener = null;
    }

    private Exception noAd() {
        return new Exception("no ad for " + placementId);
    }
}
