/*
 * Native ad that, once its metadata arrives, downloads the first image asset and the icon through
 * the shared AssetCache and reports a successful load only after both local paths are known.
 * Either download failing reports a load failure instead. It also creates its render views, a
 * SashimiNativeAdView or a SashimiAdView in extended or minimal format, keeping at most one of
 * each and releasing them on reload and destroy. When loadBlocked is set, loadAd does nothing.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.appsfire.cache.AssetCache;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;

import display.SashimiNativeAdView;

import template.SashimiTemplateView;

/**
 * Implementation of a {@link com.soltebex.sdk.nativead.MNGNativeAd} with custom rendering.
 */
public class MNGSashimiAdDisplayable extends MNGNativeAd {

    private Context context;
    /**
     * Completion flags for the two asset fetches, set by their callbacks and checked together in
     * checkAssetsLoaded.
     */
    private boolean iconLoaded;
    private boolean imageLoaded;
    private String iconUrl;
    private String imageUrl;
    private SashimiAdView sashimiAdView;
    private SashimiNativeAdView adView;
    /**
     * When true, loadAd returns at once: views are kept and no new request starts.
     */
    private boolean loadBlocked;

    public MNGSashimiAdDisplayable(Context context,
                                   String developerId) {

        super(context, developerId);
        this.context = context;
    }

    public boolean isLoadBlocked() {
        return loadBlocked;
    }

    public void setLoadBlocked(boolean loadBlocked) {
        this.loadBlocked = loadBlocked;
    }

    /**
     * Local path delivered by the AssetCache callback, not the remote URL; null until the icon
     * fetch succeeds.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    @Override
    protected void onMetadataLoaded() {
        MNGRequestAdResponse adResponse = getAdResponse();

        // A missing or empty icon URL, or an image list that is null or empty, fails right away
        // with no fetch. Only the first image URL is ever used.
        if (adResponse.getIconAssetUrl() == null || adResponse.getIconAssetUrl().length() == 0 ||
                adResponse.getImageAssetUrls() == null || adResponse.getImageAssetUrls().length == 0) {
            failWithMessage("Missing image asset.");
            return;
        }

        // Cleared so that flags left from an earlier load cannot count toward this one.
        iconLoaded = false;
        imageLoaded = false;

        // The two fetches run independently, and whichever succeeds second triggers notifyAdLoaded
        // through checkAssetsLoaded.
        AssetCache.getInstance().fetch(context, adResponse.getImageAssetUrls()[0], new AssetCache.Callback() {
            @Override
            public void onSuccess(String path) {
                imageUrl = path;
                imageLoaded = true;
                checkAssetsLoaded();
            }

            @Override
            public void onFailure(Exception e) {
                failWithMessage(e.getMessage());
            }
        });

        AssetCache.getInstance().fetch(context, adResponse.getIconAssetUrl(), new AssetCache.Callback() {
            @Override
            public void onSuccess(String path) {
                iconUrl = path;
                iconLoaded = true;
                checkAssetsLoaded();
            }

            @Override
            public void onFailure(Exception e) {
                failWithMessage(e.getMessage());
            }
        });
    }

    /**
     * Flags are reset before notifying, so a single pair of successes produces exactly one
     * notifyAdLoaded.
     */
    private void checkAssetsLoaded() {
        if (iconLoaded && imageLoaded) {
            iconLoaded = false;
            imageLoaded = false;

            notifyAdLoaded();
        }
    }


    public SashimiNativeAdView createAdView() {

        // Only one SashimiNativeAdView is kept, so the previous one is released before it is
        // replaced.
        if (adView != null) {
            adView.release();
        }

        adView = new SashimiNativeAdView(context, this);

        return adView;
    }

    private void releaseViews() {
        if (adView != null) adView.release();
        if (sashimiAdView != null) sashimiAdView.release();
    }

    @Override
    public void loadAd() {
        if (loadBlocked) return;

        // Views built for the previous response are released before a new load replaces the
        // response.
        releaseViews();

        super.loadAd();
    }

    private void failWithMessage(String message) {
        notifyLoadAdFailed(new Exception(message));
    }

    @Override
    public void destroy() {
        releaseViews();
        super.destroy();
    }

    /**
     * Native ad view with extended format content (square).
     *
     * @param adSize adSize
     * @return ad view
     */
    public SashimiAdView createExtendedView(final MNGAdSize adSize) {

        // Extended and minimal views share the one sashimiAdView field, so creating either format
        // releases the other.
        if (sashimiAdView != null) {
            sashimiAdView.release();
        }

        sashimiAdView = new SashimiAdView(context, this, adSize, SashimiTemplateView.Format.Extended);
        return sashimiAdView;
    }

    /**
     * Native ad view with minimal format content.
     *
     * @param adSize adSize
     * @return ad view
     */
    public SashimiAdView createMinimalView(final MNGAdSize adSize) {

        if (sashimiAdView != null) {
            sashimiAdView.release();
        }

        sashimiAdView = new SashimiAdView(context, this, adSize, SashimiTemplateView.Format.Minimal);
        return sashimiAdView;
    }
}
