package com.cyvivik.feedget.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Helps to share text through the Android share chooser
 */
@SuppressWarnings("JavadocReference")
public class KTSharingUtils {

    /**
     * Base url of an application on the Android market
     */
    private static final String MARKET_LINK = "http://market.android.com/details?id=";

    /**
     * Share via sharing utils of Android OS
     *
     * @param ctx         Context that calls the activity chooser
     * @param textSubject Subject for the message
     * @param textContent Content the message
     * @param textChooser Text displayed in the chooser view
     */
    public static void share(Context ctx, String textSubject, String textContent, CharSequence textChooser) {
        // ACTION_SEND with a plain-text type lets any app that accepts shared text appear in the
        // chooser.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, textSubject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textContent);

        // The chooser is always shown, even when the user has set a default app for this kind of
        // share.
        ctx.startActivity(Intent.createChooser(shareIntent, textChooser));
    }

    /** @see #share(android.content.Context, String, String, CharSequence)
     */
    public static void share(Context ctx, int idTextSubject, int idTextContent, int idTextChooser) {
        final Resources res = ctx.getResources();
        // The chooser title is read with getText, so any styling in the resource is kept; subject
        // and content are read as plain strings.
        share(ctx, res.getString(idTextSubject), res.getString(idTextContent), res.getText(idTextChooser));
    }

    /** @see #share(android.content.Context, String, String, CharSequence)
     */
    public static void shareApp(Context ctx, int idTextSubject, int idTextContent, int idTextChooser) {
        final Resources res = ctx.getResources();
        // Builds the market link from this app's own package name, so each app that calls this
        // shares its own page.
        final String marketLink = MARKET_LINK + ctx.getPackageName();
        // The content resource is used as a format string with the market link as its single
        // argument, so it needs a placeholder to show the link.
        share(ctx, res.getString(idTextSubject), res.getString(idTextContent, marketLink), res.getText(idTextChooser));
    }
}
