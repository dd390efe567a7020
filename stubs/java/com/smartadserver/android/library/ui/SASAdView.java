/*
 * Stand-in for SmartAdServer's SASAdView (Smart Display SDK 6.x, not served here): the base ad view
 * with the members the app calls. Every ad request answers "no ad".
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

	/** The ad's web view container; this stand-in never creates one. */
	public ViewGroup mWebView;

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent {
		private int mType;

		public int getType() {
			return mType;
		}
	}

	public SASAdView(Context context) {
		this(context, null);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoaderView(View loader) {
	}

	/** No ad is ever shown, so the state never changes. */
	public void addStateChangeListener(OnStateChangeListener listener) {
	}

	public void setLocation(Location location) {
	}

	/** Answers "no ad": the handler is told the loading failed. */
	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
		// This reports the failure synchronously, before loadAd returns; the SDK reports only once
		// its ad request completes.
		if (handler != null) {
			handler.adLoadingFailed(new Exception("No ad to deliver (SmartAdServer stand-in)"));
		}
	}

	public void reset() {
	}

	public void onDestroy() {
	}
}
