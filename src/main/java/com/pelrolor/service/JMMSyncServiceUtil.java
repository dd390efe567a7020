/*
 * Builds and sends the intents that start JMMSyncService. Each launch method creates an
 * ACTION_SYNC intent, attaches the result receiver, sets a numeric mode and that mode's own
 * extras, then calls startService. Results come back through the receiver, not through return
 * values. The class also declares status codes and default page sizes, and an MD5 hex helper used
 * for login passwords.
 */
package com.pelrolor.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelrolor.R;
import com.pelrolor.ui.phone.FeedListActivity;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JMMSyncServiceUtil {

	public static final String TAG = "JMMSyncServiceUtil";

    /**
     * Page sizes chosen by getDefaultNbArticles: the smaller one for any connection that is not
     * Wi-Fi.
     */
    public final static int DEFAULT_NB_ARTICLES_GSM  = 20;
    public final static int DEFAULT_NB_ARTICLES_WIFI = 30;
	public final static int DEFAULT_NB_COMMENTS = 20;
	public final static int DEFAULT_BEGIN = 0;
	public final static boolean mDebugMode = false;

	public final static int STATUS_OK = 1;
	public final static int STATUS_UNKNOWN_TOKEN = 2;
	public final static int STATUS_INVALID_ARTICLE_ID = 3;
	public final static int STATUS_ALREADY_REPORTED_ID = 4;
	public final static int STATUS_INVALID_RATE = 4;
	public final static int STATUS_OTHER_ERROR = 5;
    /**
     *
     * @return DEFAULT_NB_ARTICLES_GSM or DEFAULT_NB_ARTICLES_WIFI
     */
    public static int getDefaultNbArticles(FeedListActivity feedlist){
        int ret;
        // A null activity counts as Wi-Fi: null gives 30, while getConnectivity returning
        // TYPE_MOBILE gives 20.
        if (feedlist!=null && feedlist.getConnectivity()!=ConnectivityManager.TYPE_WIFI){
            ret = DEFAULT_NB_ARTICLES_GSM;
        }else{
            ret = DEFAULT_NB_ARTICLES_WIFI;
        }
        return ret;
    }
	/**
	 * Starts the service for modes 0, 1 and 22, each sending begin and nbResult as page offset and
	 * size; mode 0 also sends the R.xml.feedlist resource, 1 sends mFeedId as a feed id and 22
	 * sends it as an item id.
	 */
	public static void launchSyncService(Context context,
			KTDetachableResultReceiver receiver, int mode, int begin,int nbResult,int mFeedId) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		// The receiver is added before the switch, so every mode, including an unmatched one,
		// carries it.
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		switch (mode) {

		case 1:
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
					1);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID", mFeedId);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN", begin);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS", nbResult);
			break;
		case 0:
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
					0);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.XML_FILE_RESOURCE_ID",
					R.xml.feedlist);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN", begin);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS", nbResult);
			break;
		case 22:
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
					22);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID", mFeedId);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN", begin);
			intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS", nbResult);
			break;
		}
		// A mode other than 0, 1 or 22 still starts the service, with the receiver as its only
		// extra and no mode.
		context.startService(intent);

	}

	/**
	 * Like mode 22 of launchSyncService but with the item id sent as a String; the mode argument
	 * is ignored and 22 is always sent.
	 */
	public static void launchSyncServiceForDownloadComments(Context context,
			KTDetachableResultReceiver receiver, int mode, int begin,
			int nbResult, String itemId) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				22);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID", itemId);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN", begin);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS", nbResult);
		context.startService(intent);

	}

	/**
	 * Sends mode 24 with the token, item id and rating; no paging extras are set.
	 */
	public static void launchSyncServiceForRatingArticle(Context context,
			KTDetachableResultReceiver receiver, String token, String itemId,
			int rating) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				24);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID", itemId);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN", token);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_RATING", rating);
		context.startService(intent);
	}

	/**
	 * Sends mode 23 with the password replaced by its MD5 hex string; a null password throws
	 * NullPointerException inside md5 before any service starts.
	 */
	public static void launchSyncServiceForIdentification(Context context,
			KTDetachableResultReceiver receiver, String login, String password) {

		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				23);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_LOGIN", login);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_PASSWORD", md5(password));
		context.startService(intent);
	}

	/**
	 * Mode 25 carries the comment text and idComment along with the token and item id.
	 */
	public static void launchSyncServiceForCommentingArticle(Context context,
			KTDetachableResultReceiver receiver, String token, String itemId,
			String description, int idComment) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				25);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID", itemId);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN", token);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_DESCRIPTION", description);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_ID_COMMENT", idComment);
		context.startService(intent);
	}

	/**
	 * Mode 26 identifies the comment only by idComment; no item id is sent.
	 */
	public static void launchSyncServiceForReportComment(Context context,
			KTDetachableResultReceiver receiver, String token, int idComment) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				26);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN", token);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_ID_COMMENT", idComment);
		context.startService(intent);
	}

	/**
	 * Modes 27 and 28 each put the item id under their own key instead of EXTRA_ITEM_ID, so the
	 * service has to read them under those names.
	 */
	public static void launchSyncServiceForDownloadArticle(Context context,
			KTDetachableResultReceiver receiver, String id) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				27);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID_TO_DOWNLOAD", id);
		context.startService(intent);
	}

	public static void launchSyncServiceForInfoArticle(Context context,
			KTDetachableResultReceiver receiver, String itemID) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				JMMSyncService.class);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER", receiver);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE",
				28);
		intent.putExtra("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID_FOR_INFO_ARTICLE", itemID);
		context.startService(intent);
	}

	/**
	 * Returns the lowercase hex MD5 digest of the string's bytes in the platform default charset,
	 * or null if the MD5 algorithm is unavailable.
	 */
	private static String md5(String in) {
	    MessageDigest digest;
	    String ret=null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(in.getBytes());
	        byte[] a = digest.digest();
	        int len = a.length;
	        // Each digest byte becomes two hex characters, so the 16 MD5 bytes fill exactly the
	        // 32-character capacity len << 1.
	        StringBuilder sb = new StringBuilder(len << 1);
	        for (int i = 0; i < len; i++) {
	            // Masking with 0xf0 before shifting drops sign extension: byte 0xA3 (-93) gives
	            // high digit a and then low digit 3.
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        ret=sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        // On failure the stack trace is printed and null returned, so the login intent carries
	        // a null password extra.
	        e.printStackTrace();
	    }
	    return ret;
	}

}
