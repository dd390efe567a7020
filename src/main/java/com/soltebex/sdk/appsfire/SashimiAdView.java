/*
 * Wraps a template view built from the displayable's ad response and sized from an MNGAdSize
 * converted from dp to pixels. When the visibility tracker reports the view visible, it marks the
 * response viewed, tracks viewability data, and then loads the response into a new AdWebView on
 * the displayable's handler. Template clicks go to the displayable's click action and to the view
 * listener. A ready event that arrives before any listener is set is held in pendingReady and
 * delivered by setViewListener.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;

import format.SashimiViewType;

import helper.AdWebView;
import helper.ScreenUtils;

import listener.SashimiAdViewListener;

import template.DefaultSashimiTemplateView;
import template.SashimiTemplateView;

/**
 * Wrapper for the ad content view of a {@link MNGSashimiAdDisplayable}.
 */
public class SashimiAdView {

    //region ivar

    private Context context;
    private SashimiTemplateView adView;
    private MNGSashimiAdDisplayable displayable;
    private AdWebView webView;
    /**
     * Null until setViewListener is called; every event callback checks it for null.
     */
    private SashimiAdViewListener viewListener;
    private int widthPx;
    private int heightPx;
    /**
     * Set when the template reports ready while no listener is attached, and cleared once that
     * event is delivered.
     */
    private boolean pendingReady;
    //endregion

    //region lifecycle

    SashimiAdView(Context context,
                  MNGSashimiAdDisplayable displayable,
                  MNGAdSize adSize,
                  SashimiTemplateView.Format viewType) {

        this.context = context;
        this.displayable = displayable;
        displayable.setNativeAdType(5);
        viewListener = null;
        pendingReady = false;
        // The visibility listener is created here, before setupAd, so the template view is built
        // with it already in place.
        adView = new DefaultSashimiTemplateView(context, createViewListener(), displayable.getAdResponse());
        adView.setViewType(viewType == SashimiTemplateView.Format.Extended ? SashimiViewType.SQUARE
                : SashimiViewType.BANNER);
        // Sizes are given in dp and converted to pixels. A width of -1 is kept as -1, which
        // ViewGroup.LayoutParams treats as MATCH_PARENT, instead of becoming a converted negative
        // pixel value.
        widthPx = (int) ScreenUtils.dpToPx(adSize.getWidth(), context);
        heightPx = (int) ScreenUtils.dpToPx(adSize.getHeight(), context);
        if(adSize.getWidth()==-1){
            widthPx=-1;
        }

        adView.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));

        setupAd();

    }

    private com.soltebex.sdk.perf.visibility.VisibilityTracker.Listener createViewListener() {

        return new com.soltebex.sdk.perf.visibility.VisibilityTracker.Listener() {
            @Override
            public void onVisible(com.soltebex.sdk.perf.viewability.MAdvertiseViewability.Session result) {
                // Nothing is marked or tracked when there is no displayable.
                if (displayable == null) {
                    return;
                }

                final MNGRequestAdResponse adResponse = displayable.getAdResponse();

                if (adResponse != null) {
                    adResponse.markViewed();
                    if (result != null) {
                        result.track(adResponse.getViewabilityData());
                    }
                }

                // The web view is created on the displayable's handler, and the field is
                // reassigned each time onVisible fires.
                displayable.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        webView = new AdWebView(context);
                        webView.loadResponse(adResponse);
                    }
                });
            }
        };
    }

    /**
     * The reference is cleared even when destroy throws, so release can be called more than once.
     */
    private void destroyWebView() {
        try {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            webView = null;
        }
    }

    private void setupAd() {
        try {
            // A setup failure is swallowed, and the event listener below is still attached.
            adView.setup(displayable.getIconUrl(), displayable.getImageUrl(), widthPx, heightPx);
        } catch (Exception e) {
            // the ad view stays unconfigured
        }

        adView.setEventListener(new SashimiTemplateView.EventListener() {

            @Override
            public void onClick(SashimiTemplateView adView) {
                if (displayable != null) {
                    displayable.doClickAction(false);
                }
                if (viewListener != null) {
                    viewListener.onAdClicked(SashimiAdView.this);
                }
            }

            // With no listener yet, the ready event is recorded for setViewListener instead of
            // being lost.
            @Override
            public void onReady(SashimiTemplateView adView) {
                if (viewListener != null) {
                    viewListener.onAdReady(SashimiAdView.this);
                } else {
                    pendingReady = true;
                }
            }
        });
    }

    /**
     * Must be set to handle callbacks.
     */
    public void setViewListener(SashimiAdViewListener viewListener) {
        this.viewListener = viewListener;

        if (pendingReady) {
            pendingReady = false;
            if (viewListener != null) {
                viewListener.onAdReady(this);
            }
        }
    }

    /**
     * Auto-release when the associated {@link com.soltebex.sdk.appsfire.MNGSashimiAdDisplayable} is destroyed.
     */
    public void release() {
        // Releases the template view and destroys the web view; MNGSashimiAdDisplayable calls this
        // before replacing the view and on reload or destroy.
        if (adView != null) {
            adView.release();
        }
        destroyWebView();
    }
    //endregion

    /**
     * The view that holds the ad content.
     */
    public SashimiTemplateView getAdView() {
        return adView;
    }
}
