/*
 * Builds plain-text ACTION_SEND intents for sharing the app or an article, taking subject and body
 * from string resources. Each method also records a screen view under the same sharing path on the
 * application's default analytics tracker. shareApp starts a chooser itself, while shareArticle
 * only returns the intent, so its caller must launch it. The activity's application must be a
 * MorandiniApplication, or the cast throws.
 */
package com.pelrolor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;

public class ShareUtils {

	public static void shareApp(Activity mActivity) {
		Resources res = mActivity.getResources();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_app_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_app_text, mActivity.getPackageName()));
		mActivity.startActivity(Intent.createChooser(shareIntent, res.getText(R.string.share_dialog_choice)));

		Tracker tracker = ((MorandiniApplication) mActivity.getApplication()).getDefaultTracker();

		tracker.setScreenName("/Partage/");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static Intent shareArticle(Activity mActivity, String title, String linkGuid) {
		Resources res = mActivity.getResources();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_article_subject, title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_article_text, linkGuid));

		Tracker tracker = ((MorandiniApplication) mActivity.getApplication()).getDefaultTracker();

		// The view is recorded when the intent is built, whether or not the caller ever launches
		// it.
		tracker.setScreenName("/Partage/");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		return shareIntent;
	}


}
