/*
 * Bridges the Ogury SDK into the SolteBex mediation adapter for banner, interstitial and thumbnail
 * ads. The constructor reads the Ogury key and ad unit id, starts Ogury, and forwards the stored
 * TCF consent string together with non-IAB vendor ids parsed from shared preferences. Each create
 * method builds the Ogury ad object, attaches a listener that turns Ogury callbacks into the base
 * class notifications (load, fail, click, close), schedules the base timeout and starts loading.
 * Interstitial and thumbnail objects stay in fields so the ready and display methods can query
 * them later. Thumbnail gravity and margins are saved at creation and applied only when the
 * thumbnail is shown.
 */
package com.lanrovo.mediation.ogury;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.soltebex.SolteBexAdapter;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtilsCmp;
import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.core.OguryError;
import com.ogury.core.OguryLog;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.ed.OguryBannerAdView;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryThumbnailAd;
import com.ogury.ed.OguryThumbnailAdListener;
import com.ogury.ed.OguryThumbnailGravity;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGOguryAdapter extends SolteBexAdapter {

    /**
     * Keys looked up in the mediation parameter map: the Ogury asset key and the ad unit id.
     */
    private static final String MNGOguryKey = "presage_key";
    private static final String MAdvertiseAdUnitId = "adUnitId";
    /**
     * Banner heights in dp; a requested frame height is compared against 250 to choose between the
     * two Ogury banner formats.
     */
    private static final int AD_MAX_HEIGHT_50 = 50;
    private static final int AD_MAX_HEIGHT_250 = 250;
    /**
     * Read once in the constructor and may be null; every create method returns false when it is
     * null or empty.
     */
    private final String mAdUnitId;
    private OguryBannerAdView mOguryBannerAdView;
    private OguryInterstitialAd mOguryInterstitialAd;
    private OguryThumbnailAd mThumbnailAd;
    /**
     * Thumbnail placement, written by createThumbnail and read only by showThumbnailOn, so a show
     * uses the values from the last create call.
     */
    private int mGravity;
    private int mXMargin;
    private int mYMargin;

    /**
     * Shared preference key whose value is expected to be a JSON array of objects, each with a
     * "name" field.
     */
    private static final String IABTCF_ExternalVendors = "IABTCF_Madvertise_ExternalVendors";
    private static final String NAME = "name";

    public MNGOguryAdapter(HashMap<String, String> parameters, Context context,
                           Handler sdkHandler, int timeOut) {

        super(parameters, context, sdkHandler, timeOut);
        // mParameters is the base class map, read here after the super constructor has run.
        String presageKey = mParameters.get(MNGOguryKey);
        mAdUnitId = mParameters.get(MAdvertiseAdUnitId);

        // Only a null key is rejected, and before Ogury is started; an empty string still passes
        // this check.
        if (presageKey == null) {
            throw new IllegalStateException(
                    "Calling ogury with key: " + presageKey + "is not acceptable");
        }
        // Ogury is started and given consent during construction, so consent is in place before
        // any ad object is created.
        initOguryChoiceManager(presageKey);
    }

    @Override
    protected void setDebugMode(boolean enabled) {
        super.setDebugMode(enabled);
        // Only enables Ogury debug logging; passing false does not switch it back off.
        if (enabled) {
            OguryLog.enable(OguryLog.Level.DEBUG);
        }
    }

    /**
     * Vendor names compared with case-sensitive equals against each object's "name" value.
     */
    private static class GdprVendors {
        private static final String dfp = "Google Mobile Ads";
        private static final String amazonPublisherService = "Amazon Publisher Services";
        private static final String appLovin = "AppLovin";
        private static final String facebookAudience = "Facebook Audience Network";
        private static final String Mopub = "Mopub";
    }

    /**
     * Vendor ids sent to Ogury, one for each name field of the same name in GdprVendors.
     */
    private static class GdprVendorsValue {
        private static final int dfp = 3;
        private static final int amazonPublisherService = 4;
        private static final int appLovin = 5;
        private static final int facebookAudience = 9;
        private static final int Mopub = 12;
    }

    /**
     * Reads the external-vendor preference, parses it as a JSON array and maps each object's name
     * to its id in array order, so duplicate entries give duplicate ids and unknown names are
     * skipped. For example [{"name":"AppLovin"},{"name":"Other"}] gives [5]. A missing preference
     * returns an empty array. Malformed JSON, an element that is not an object, or an object
     * without "name" throws JSONException, which discards any ids already collected and also
     * returns an empty array.
     */
    private Integer[] getNonIabVendorsAccepted() {
        try {
            String vendors = PreferenceManager.getDefaultSharedPreferences(mContext).getString(IABTCF_ExternalVendors, null);
            if (vendors == null) return new Integer[0];

            List<Integer> vendorsIds = new ArrayList<>();

            JSONArray array = new JSONArray(vendors);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                if (object.getString(NAME).equals(GdprVendors.dfp)) {
                    vendorsIds.add(GdprVendorsValue.dfp);
                }
                if (object.getString(NAME).equals(GdprVendors.amazonPublisherService)) {
                    vendorsIds.add(GdprVendorsValue.amazonPublisherService);
                }
                if (object.getString(NAME).equals(GdprVendors.appLovin)) {
                    vendorsIds.add(GdprVendorsValue.appLovin);
                }
                if (object.getString(NAME).equals(GdprVendors.facebookAudience)) {
                    vendorsIds.add(GdprVendorsValue.facebookAudience);
                }
                if (object.getString(NAME).equals(GdprVendors.Mopub)) {
                    vendorsIds.add(GdprVendorsValue.Mopub);
                }
            }
            return vendorsIds.toArray(new Integer[vendorsIds.size()]);
        } catch (JSONException e) { /*no op*/ }
        return new Integer[0];
    }

    /**
     * Any frame under 250 dp high gets the 320x50 banner, e.g. 90 becomes 50 dp, and 250 or more
     * gets the 300x250 MPU. The chosen height goes into the base class mPreferredHeightDP, which
     * onAdLoaded later passes to bannerDidLoad.
     */
    private void initBannerSize(MNGFrame size) {
        if (size.getHeight() < AD_MAX_HEIGHT_250) {
            mPreferredHeightDP = AD_MAX_HEIGHT_50;
            mOguryBannerAdView.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50);
        } else {
            mPreferredHeightDP = AD_MAX_HEIGHT_250;
            mOguryBannerAdView.setAdSize(OguryBannerAdSize.MPU_300x250);
        }
    }

    private void initOguryChoiceManager(String assetKey) {
        // Ogury must be started before consent is set; when no TC string is stored, no consent is
        // passed to Ogury.
        Ogury.start(new OguryConfiguration.Builder(mContext, assetKey).build());
        String tcString = MNGUtilsCmp.getConsentString(mContext);

        if (tcString != null) {
            OguryChoiceManagerExternal.TcfV2.setConsent(mContext, assetKey, tcString, getNonIabVendorsAccepted());
        }
    }

    /**
     * The listener reads the mOguryBannerAdView field when a callback fires, so it reports
     * whichever banner view the field holds at that moment.
     */
    private OguryBannerAdListener initOguryBannerCallback() {
        return new OguryBannerAdListener() {
            @Override
            public void onAdLoaded() {
                bannerDidLoad(mOguryBannerAdView, mPreferredHeightDP);
            }

            @Override
            public void onAdError(OguryError error) {
                bannerDidFail(new Exception("Ogury Ad - " + error.getMessage()));
            }

            // Banner display and close events are not forwarded to the base class.
            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
                MNGOguryAdapter.this.onAdClicked();
            }
        };
    }

    /**
     * Unlike the banner and thumbnail listeners, errors are wrapped as the exception cause rather
     * than copied into the message; closing the ad reports interstitialDisappear.
     */
    private OguryInterstitialAdListener getInterstitialCallback() {
        return new OguryInterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                interstitialDidLoad();
            }

            @Override
            public void onAdError(OguryError e) {
                interstitialDidFail(new Exception(e));
            }

            @Override
            public void onAdClicked() {
                MNGOguryAdapter.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                interstitialDisappear();
            }

            @Override
            public void onAdDisplayed() {
            }
        };
    }

    /**
     * Requires a non-empty ad unit id and an Activity context; otherwise it returns false without
     * creating anything. The size and listener are set before loadAd so no callback is missed, and
     * the timer starts before loading so the timeout covers the whole load. True means the load
     * was started; the result arrives later through the listener.
     */
    @Override
    public boolean createBanner(MNGFrame size, MNGPreference customPreference) {
        if (mAdUnitId != null && !mAdUnitId.isEmpty()) {
            if (this.mContext instanceof Activity) {
                mOguryBannerAdView = new OguryBannerAdView(mContext);
                mOguryBannerAdView.setAdUnit(mAdUnitId);
                initBannerSize(size);
                mOguryBannerAdView.setListener(initOguryBannerCallback());
                scheduleTimer(mTimeOut);
                mOguryBannerAdView.loadAd();
                return true;
            }
        }
        return false;
    }

    /**
     * Same guards as createBanner. Here the timer is scheduled before the ad object is built, and
     * the listener is attached before load is called.
     */
    @Override
    public boolean createInterstitial(MNGPreference customPreference, boolean skiplVastPrecaching) {
        if (mAdUnitId != null && !mAdUnitId.isEmpty()) {
            if (this.mContext instanceof Activity) {
                scheduleTimer(mTimeOut);
                mOguryInterstitialAd = new OguryInterstitialAd(mContext, mAdUnitId);
                mOguryInterstitialAd.setListener(getInterstitialCallback());
                mOguryInterstitialAd.load();
                return true;
            }
        }
        return false;
    }

    /**
     * Stays false until Ogury reports a completed load, and is false before any interstitial has
     * been created.
     */
    @Override
    public boolean isInterstitialReady() {
        return mOguryInterstitialAd != null && mOguryInterstitialAd.isLoaded();
    }

    /**
     * Shows only a loaded ad; otherwise nothing is shown and false is returned.
     */
    @Override
    public boolean displayInterstitial() {
        if (isInterstitialReady()) {
            mOguryInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Placement values are stored even when the ad unit id is missing and the method returns
     * false. There is no context-type check here, because the Activity is supplied when the
     * thumbnail is shown.
     */
    @Override
    public boolean createThumbnail(MNGPreference customPreference,
                                   int width,
                                   int height,
                                   int gravity,
                                   int xMargin,
                                   int yMargin) {

        mXMargin = xMargin;
        mYMargin = yMargin;
        mGravity = gravity;

        if (mAdUnitId == null || mAdUnitId.isEmpty()) {
            return false;
        }

        mThumbnailAd = new OguryThumbnailAd(mContext, mAdUnitId);

        mThumbnailAd.setListener(new OguryThumbnailAdListener() {
            @Override
            public void onAdLoaded() {
                thumbnailDidLoad();
            }

            @Override
            public void onAdError(OguryError e) {
                thumbnailDidFail(new Exception("Ogury Ad - " + e.getMessage()));
            }

            @Override
            public void onAdDisplayed() {
                thumbnailDidDisplayed();
            }

            @Override
            public void onAdClicked() {
                MNGOguryAdapter.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                thumbnailDidClosed();
            }
        });

        scheduleTimer(mTimeOut);
        // Both dimensions must be nonzero for a sized load, e.g. 180x180. If either one is 0,
        // Ogury's default size is used.
        if (width != 0 && height != 0) {
            mThumbnailAd.load(width, height);
        } else {
            mThumbnailAd.load();
        }
        return true;
    }

    @Override
    public boolean isThumbnailReady() {
        if (mThumbnailAd != null) {
            return mThumbnailAd.isLoaded();
        }
        return false;
    }

    /**
     * Returns true whenever a thumbnail object exists, even if it has not loaded yet, and the
     * thumbnail is shown in the given activity.
     */
    @Override
    public boolean showThumbnail(Activity activity){
        if (mThumbnailAd != null) {
            showThumbnailOn(activity);
            return true;
        }

        return false;
    }

    /**
     * Uses the adapter's own context and does nothing when there is no thumbnail or the context is
     * not an Activity.
     */
    public void showThumbnail() {
        if (mThumbnailAd == null || !(mContext instanceof Activity)) return;
        showThumbnailOn((Activity) mContext);
    }

    /**
     * Maps code 1 to top left, 3 to bottom left and 4 to top right; any other value, such as 0 or
     * 2, falls through to bottom right.
     */
    private void showThumbnailOn(Activity activity) {
        // gravity codes as passed in by the mediation SDK
        switch (mGravity) {
            case 1:
                // The activity passed in is used; unlike banner and interstitial, createThumbnail
                // does not check the context type first.
                mThumbnailAd.show(activity, OguryThumbnailGravity.TOP_LEFT, mXMargin, mYMargin);
                break;
            case 3:
                mThumbnailAd.show(activity, OguryThumbnailGravity.BOTTOM_LEFT, mXMargin, mYMargin);
                break;
            case 4:
                mThumbnailAd.show(activity, OguryThumbnailGravity.TOP_RIGHT, mXMargin, mYMargin);
                break;
            default:
                mThumbnailAd.show(activity, OguryThumbnailGravity.BOTTOM_RIGHT, mXMargin, mYMargin);
                break;
        }
    }

    /**
     * The interstitial and thumbnail references are only dropped, while the banner view is
     * destroyed through Ogury. Base class cleanup runs last.
     */
    @Override
    public void releaseMemory() {
        if (mOguryInterstitialAd != null) {
            mOguryInterstitialAd = null;
        }
        if (mOguryBannerAdView != null) {
            mOguryBannerAdView.destroy();
        }
        if (mThumbnailAd != null) {
            mThumbnailAd = null;
        }
        super.releaseMemory();
    }
}
