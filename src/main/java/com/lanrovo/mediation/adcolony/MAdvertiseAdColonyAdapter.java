/*
 * Connects the AdColony SDK to the SolteBex mediation base class for interstitial and rewarded
 * video ads. The constructor reads the app and zone IDs from the parameter map. Each create call
 * first checks those IDs and the context, then configures AdColony with GDPR options, starts the
 * base timer with the configured timeout and requests an ad with its own listener. The listeners
 * keep the filled ad in mInterstitial or mRewardedVideo and pass SDK events on to base callbacks.
 * releaseMemory destroys both ads and removes the global reward listener.
 */
package com.lanrovo.mediation.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.soltebex.SolteBexAdapter;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.util.HashMap;

/**
* AdColony adaptér pro mobilní reklamy
*/
public class MAdvertiseAdColonyAdapter extends SolteBexAdapter {

    /**
     * Keys looked up in the mediation parameter map for the AdColony app and zone IDs.
     */
    private final static String MAdvertiseAdColonyAppId = "APP_ID";
    private final static String MAdvertiseAdColonyZoneId = "ZONE_ID";
    /**
     * Fallback consent values sent when no TCF string is stored: "1" if the vendor is enabled, "0"
     * otherwise.
     */
    private static final String adColonyTCFActive = "1";
    private static final String adColonyTCFNotActive = "0";
    private final Context mContext;
    private final String mAppId;
    private final String mZoneId;
    /**
     * Vendor tag passed to MNGUtils.vendorEnabled when no TCF consent string exists.
     */
    private static final String adColonyTag = "AdColony";
    /**
     * Set only by the request listeners once a request is filled, and reset to null by
     * releaseMemory.
     */
    private AdColonyInterstitial mInterstitial;
    private AdColonyInterstitial mRewardedVideo;

    public MAdvertiseAdColonyAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);
        mContext = context;
        // Either ID is null when its key is missing; invalidParams rejects null or empty IDs
        // before any SDK call.
        mAppId = mParameters.get(MAdvertiseAdColonyAppId);
        mZoneId = mParameters.get(MAdvertiseAdColonyZoneId);
    }

    /**
     * A stored TCF consent string takes precedence over the vendor flag. In all three GDPR
     * branches the framework is marked as required. The Activity cast depends on invalidParams
     * having confirmed the context type, which both create methods check first.
     */
    private void initSubjectToGdpr() {
        AdColonyAppOptions appOptions;
        if (MNGUtilsCmp.isSubjectToGdpr(mContext)) {
            if (MNGUtilsCmp.getConsentStringTCF(mContext) != null) {
                appOptions = new AdColonyAppOptions().setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                        .setPrivacyConsentString(AdColonyAppOptions.GDPR, (MNGUtilsCmp.getConsentStringTCF(mContext)));
            } else if (MNGUtils.vendorEnabled(mContext, adColonyTag)) {
                appOptions = new AdColonyAppOptions().setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                        .setPrivacyConsentString(AdColonyAppOptions.GDPR, adColonyTCFActive);
            } else {
                appOptions = new AdColonyAppOptions().setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                        .setPrivacyConsentString(AdColonyAppOptions.GDPR, adColonyTCFNotActive);
            }
            AdColony.configure((Activity) mContext, appOptions, mAppId, mZoneId);
        } else {
            AdColony.configure((Activity) mContext, mAppId, mZoneId);
        }
    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean mediationEnabled) {
        if (invalidParams())
            return false;

        initSubjectToGdpr();
        // The timer starts before the request, so it also covers the time spent waiting for the
        // listener.
        scheduleTimer(mTimeOut);
        AdColony.requestInterstitial(mZoneId, createInterstitialListener());
        return true;
    }

    @Override
    public boolean createRewardedVideo(MNGPreference preference) {
        if (invalidParams())
            return false;

        initSubjectToGdpr();
        scheduleTimer(mTimeOut);
        // The reward listener is registered on AdColony globally, not per ad, so releaseMemory has
        // to remove it.
        AdColony.setRewardListener(getRewardListener());
        AdColony.requestInterstitial(mZoneId, getRewardInterstitialListener());
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // An expired or missing ad is not shown, and false tells the caller that nothing was
        // displayed.
        if (isInterstitialReady()) {
            mInterstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        return mInterstitial != null && !mInterstitial.isExpired();
    }

    @Override
    public void releaseMemory() {
        // The listener is removed whether or not a rewarded video was ever requested.
        AdColony.removeRewardListener();
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        if (mRewardedVideo != null) {
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
        // Local ads are destroyed first, and only then does the base class release its own state.
        super.releaseMemory();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            mRewardedVideo.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return mRewardedVideo != null && !mRewardedVideo.isExpired();
    }

    private AdColonyInterstitialListener createInterstitialListener() {
        return new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                mInterstitial = adColonyInterstitial;
                interstitialDidLoad();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                onAdClicked();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                interstitialDisappear();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // An invalid zone adds a suffix, for example "Interstitial request not filled
                // Invalid zone!".
                interstitialDidFail(new Exception("Interstitial request not filled" + (!zone.isValid() ? " Invalid zone!" : "")));
            }
        };
    }

    private AdColonyInterstitialListener getRewardInterstitialListener() {
        return new AdColonyInterstitialListener() {
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Keeps the SDK's default handling and then reports that the rewarded video has
                // appeared.
                super.onOpened(ad);
                rewardedVideoAppeared();
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                mRewardedVideo = adColonyInterstitial;
                rewardedVideoLoaded();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                rewardedVideoClicked();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                rewardedVideoClosed();
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
                // Only delegates to the SDK default, so in-app purchase events are not forwarded
                // to the base class.
                super.onIAPEvent(ad, product_id, engagement_type);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                rewardedVideoError(new Exception("Rewarded video request not filled" + (!zone.isValid() ? " Invalid zone!" : "")));
            }
        };
    }

    private AdColonyRewardListener getRewardListener() {
        return reward -> {
            // Only successful rewards reach the base class, and a failed reward produces no
            // callback.
            if (reward.success()) {
                rewardedVideoCompleted(new MAdvertiseVideoReward(reward.getRewardName(), reward.getRewardAmount()));
            }
        };
    }

    private boolean invalidParams() {
        // With mAppId "abc" and mZoneId "", this returns true, so the create methods return false
        // without touching the SDK.
        return !(mAppId != null && mZoneId != null && !mAppId.isEmpty() && !mZoneId.isEmpty() && mContext instanceof Activity);
    }
}
