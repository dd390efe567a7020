/*
 * Stand-in for SmartAdServer's SASBannerView (Smart Display SDK 6.x, not served here): a banner
 * slot declared in layouts; it answers "no ad" (see SASAdView).
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
