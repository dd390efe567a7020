/*
 * Stand-in for SmartAdServer's SASRotatingImageLoader (Smart Display SDK 6.x, not served here): the
 * loading view shown in an ad slot; here a plain empty view.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View {

	public SASRotatingImageLoader(Context context) {
		super(context);
	}
}
