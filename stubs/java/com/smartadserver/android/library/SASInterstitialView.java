/*
 * Stand-in for SmartAdServer's SASInterstitialView (Smart Display SDK 6.x, not served here): an
 * interstitial slot; it answers "no ad" (see SASAdView).
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context);
	}
}
