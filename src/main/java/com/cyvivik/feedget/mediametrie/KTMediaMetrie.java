/*
 * Records a launch hit when the first activity is tracked and sends it over HTTP in the
 * background. getInstance creates one shared instance that holds a weak reference to the context
 * and the URL-encoded app name. addActivityTrack and deleteActivityTrack keep a counter, so only a
 * move from zero to one starts a hit. The hit URL is added to a list stored under one key in a
 * cache whose disk directory is named after the app, and every URL in that list is then queued for
 * sending. A send that gets status 200 removes one matching entry, so unsent hits are tried again
 * on the next launch.
 */
package com.cyvivik.feedget.mediametrie;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.cachemanager.KTCacheManager;
import com.cyvivik.feedget.cachemanager.KTCacheManagerConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * The purpose of this component is to send statistics to media metrie when a android app launch
 *
 */
public class KTMediaMetrie implements KTIComponentInfos{

	// ---------------------------------------------------------------------------
	// CLASS MEMBER VARIABLES
	// ---------------------------------------------------------------------------

	private static KTMediaMetrie sInstance;
	/**
	 * Static, so setDebugMode on the instance also switches logging for both runnables.
	 */
	private static boolean DEBUG_MODE = false;
	private static final String TAG = KTMediaMetrie.class.getSimpleName();
	private static final String COMPONENT_VERSION = "1.1.1";
	private static final String MM_URL = "http://stats.example/launch/";
	private static final String MM_URL_END = "-android.xml";
	/**
	 * Socket read timeout in milliseconds, set as SO_TIMEOUT on each request: 15000 gives 15
	 * seconds.
	 */
	private static final int TIME_OUT = 15000;
	/**
	 * With one thread, tasks run in submission order, so the sends queued by a
	 * SaveOperationsRunnable start only after it returns.
	 */
	private static final ExecutorService sExecService = Executors.newFixedThreadPool(1);
	/**
	 * Prefix of the cache directory; the encoded app name is appended in getCache.
	 */
	private static final String KTMEDIAMETRIE_TRACKER_COOKIE_NAME = "KTAdsManagerT_";
	/**
	 * Cache key of the list of hit URLs not yet confirmed by a 200 response.
	 */
	private static final String KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS = "operations";

	// ---------------------------------------------------------------------------
	// INSTANCE MEMBER VARIABLES - If more than a single object needs to be
	// instantiated.
	// ---------------------------------------------------------------------------

	private final WeakReference<Context> mRefContext;
	/**
	 * Number of tracked activities; a hit is sent only when it goes from 0 to 1.
	 */
	private int mActivityTrackCount = 0;
	/**
	 * Used both in the hit URL and in the cache directory name.
	 */
	private String mAppNameMediaMetrie;

	// ---------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param ctx
	 * @param appNameMediaMetrie
	 */
	private KTMediaMetrie(final Context ctx,final String appNameMediaMetrie) {

		try {
			// URLEncoder turns spaces into '+', so "My App" is stored as "My+App".
			mAppNameMediaMetrie = URLEncoder.encode(appNameMediaMetrie, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			Log.e(TAG, appNameMediaMetrie + "can't be encored to UTF8",e);
		}

		// Set the Context
		mRefContext = new WeakReference<Context>(ctx);

	}

	// ---------------------------------------------------------------------------
	// PUBLIC INSTANCE METHODS
	// ---------------------------------------------------------------------------

	/**
	 * Retrieve reference to this component instance.
	 *
	 * @param ctx
	 * @param appNameMediaMetrie
	 * @return the shared instance
	 */
	public static KTMediaMetrie getInstance(final Context ctx,final String appNameMediaMetrie) {

		if(ctx == null) {
			throw new IllegalArgumentException("You must supply a valid Context object");
		}

		if(TextUtils.isEmpty(appNameMediaMetrie)) {
			throw new IllegalArgumentException("You must supply a valid appNameMediaMetrie");
		}

		// Only the first call's context and name are kept; later calls get the same instance even
		// if they pass different arguments.
		if (sInstance == null) {

			sInstance = new KTMediaMetrie(ctx,appNameMediaMetrie);
		}

		return sInstance;
	}

	public void addActivityTrack(){
		// Example: add, add gives one hit; after delete, delete, the count is 0 again, so the next
		// add sends another hit.
		if (mActivityTrackCount == 0) {
			addMediaMetrieHit();
		}
		mActivityTrackCount++;
	}

	public void deleteActivityTrack(){
		mActivityTrackCount--;
	}

	private void addMediaMetrieHit() {
		// The weak reference is cleared once the context is collected, and in that case this
		// launch is not recorded at all.
		final Context ctx = mRefContext.get();
		if(ctx==null){
			Log.e(TAG,"error while sending a new MediaMetrie hit : context weak reference is null, make sure you pass the application contex tin getInstance() method");
		}else{
			final SaveOperationsRunnable ope = new SaveOperationsRunnable(mAppNameMediaMetrie, ctx);
			sExecService.execute(ope);
		}
	}
	// ---------------------------------------------------------------------------
	// KTIComponentInfos IMPLEMENTATION
	// ---------------------------------------------------------------------------


	@Override
	public String componentVersion() {
		return "KTMediaMetrie version " + COMPONENT_VERSION +" from 24/04/2013";
	}

	@Override
	public void setDebugMode(final boolean debugMode) {

		DEBUG_MODE = debugMode;

	}

	// ---------------------------------------------------------------------------
	// STATIC METHODS
	// ---------------------------------------------------------------------------

	/**
	 * Utils Methode
	 */

	private static KTCacheManager<List<String>> getCache(Context context,String appName) {

		// Each call builds a new KTCacheManager over the same per-app directory, with a 1 MB disk
		// size and a memory size of 0.1.
		final KTCacheManagerConfig config = new KTCacheManagerConfig(context)
		.setDiskCacheDir(KTMEDIAMETRIE_TRACKER_COOKIE_NAME + appName) //On ajoute le nom de lapplication en parametre pour que le dossier soit diffent pour chaque applications
		.setDiskCacheSize(1024 * 1024)
		.setMemCacheSizePercent(0.1f);

		final KTCacheManager<List<String>> cache = new KTCacheManager<List<String>>(config);

		return cache;
	}

	private static String createMediaMetrieHitUrl(String appName){
		// With an encoded name "app", this gives MM_URL + "app" + "-android.xml"; the setting
		// pelrolor.ping.url, when set, replaces MM_URL.
		final StringBuilder builder = new StringBuilder(System.getProperty("pelrolor.ping.url", MM_URL));
		// With the encoded name "app", this gives MM_URL + "app-android.xml".
		builder.append(appName);
		builder.append(MM_URL_END);	
		return builder.toString();
	}

	// ---------------------------------------------------------------------------
	// PRIVATE INNER CLASSES
	// ---------------------------------------------------------------------------

	private static class SaveOperationsRunnable implements Runnable {

		final String mAppNameMediaMetrie;
		final Context mContext;

		public SaveOperationsRunnable(String appNameMediaMetrie,Context ctx){
			this.mAppNameMediaMetrie = appNameMediaMetrie;
			this.mContext = ctx;
		}

		@Override
		public void run() {

			if (DEBUG_MODE) {
				Log.d(TAG, "SaveOperationsRunnable - start");
			}

			// The null check lets the run end without recording or sending anything.
			final KTCacheManager<List<String>> cacheManager = getCache(mContext,mAppNameMediaMetrie);

			if (cacheManager != null) {

				synchronized (cacheManager) {

					// A missing list means no hit is pending, so an empty one is started.
					List<String> operations =  cacheManager.get(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS);

					if (operations == null) {

						operations = new ArrayList<String>();
					}

					final String ope = createMediaMetrieHitUrl(mAppNameMediaMetrie);

					// Every launch adds the same URL string, so the list holds one equal entry per
					// launch still unsent.
					operations.add(ope);

					cacheManager.put(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS, operations);

					// Flushed before any send is queued, so the new entry is stored even if
					// sending fails.
					cacheManager.flush();

					// Send every pending hit, including those not sent before
					final Iterator<String> iterator = operations.iterator();

					// Each entry gets its own SendHitRunnable; three pending equal URLs give three
					// requests.
					while (iterator.hasNext()) {
						final String url = iterator.next();
						sExecService.execute(new SendHitRunnable(url,mContext,mAppNameMediaMetrie));
					}
				}
			}
		}


	}

	private static class SendHitRunnable implements Runnable {

		final String mUrl;
		final Context mContext;
		final String mAppNameMediaMetrie;

		SendHitRunnable(final String url, final Context context,String appNameMediaMetrie) {
			this.mUrl = url;
			this.mContext = context;
			this.mAppNameMediaMetrie = appNameMediaMetrie;
		}

		@Override
		public void run() {

			try {

				if (DEBUG_MODE) {
					Log.d(TAG, "SendHitRunnable - start");
				}

				final HttpGet request = new HttpGet(mUrl);
				// Only the socket read timeout is set here; the connection timeout keeps the
				// client default.
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
				final HttpClient httpClient = new DefaultHttpClient();
				if (DEBUG_MODE) {
					Log.d(TAG, mUrl);
				}

				HttpResponse response = httpClient.execute(request);


				if (DEBUG_MODE) {
					Log.d(TAG, response.getStatusLine().toString());
				}

				// Any status other than 200 leaves the entry in the stored list for the next
				// launch.
				if(response.getStatusLine().getStatusCode() == 200){

					// A fresh cache instance is read again, so the list seen here includes any
					// changes flushed by earlier tasks.
					final KTCacheManager<List<String>> cacheManager = getCache(mContext,mAppNameMediaMetrie);

					if (cacheManager == null) {
						return;
					}

					synchronized (cacheManager) {
						List<String> operations = cacheManager.get(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS);

						if (operations != null) {
							// indexOf finds the first equal entry, so each successful send removes
							// only one copy.
							int index = operations.indexOf(mUrl);

							if (index >= 0) {

								if (DEBUG_MODE) {
									Log.d(TAG, "SendHitRunnable - found operation for url=" + mUrl + " so remove it");
								}

								operations.remove(index);
								cacheManager.put(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS, operations);
								cacheManager.flush();
							}
						}
					}
				}

				// The body is consumed whatever the status, so the connection is released.
				final HttpEntity entity = response.getEntity();

				if(entity != null){
					entity.consumeContent();
				}



			} catch (IllegalStateException e) {
				// Failures are logged only in debug mode, and the URL stays stored because the
				// removal step was not reached.
				if (DEBUG_MODE) {
					Log.e(TAG, "Error during sending stat",e);
				}
			} catch (IOException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Error during sending stat",e);
				}
			} catch(IllegalArgumentException e){
				if (DEBUG_MODE) {
					Log.e(TAG, "Error during sending stat",e);
				}
			}

		}
	}

}
