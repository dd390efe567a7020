package com.pelrolor.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.pelrolor.model.Identification;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.provider.JMMProvider;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import newsserver.NewsServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For the tests of the older screens: runs the JMMSyncService requests the screens started, as the
 * service would, and waits for the loaders and delayed tasks they trigger. Its waitUntil is the one
 * wait of every screen's test.
 */
public final class OldScreensTestSupport {

	private OldScreensTestSupport() {
	}

	/**
	 * Starts the stand-in server for the app, and the provider as at the app's process start.
	 * Counts the launch as made through SplashActivity, so that the app coming to the foreground
	 * does not reopen it in the middle of a test; nobody is logged in.
	 */
	public static NewsServer setUpOldScreens() throws IOException {
		NewsServer server = NewsServer.start(0).useForApp();
		Robolectric.setupContentProvider(JMMProvider.class, JMMContract.JMM_CONTENT_AUTHORITY);
		SplashActivity.launchedOnce = true;
		Identification.resetIdentification();
		return server;
	}

	/** Runs every started sync request (and those their results start), then returns the last one. */
	public static Intent runStartedSyncs() throws Exception {
		// onHandleIntent is protected, so it is called through reflection; invoking it here runs
		// each request on the test thread, to completion, before the next one is taken.
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Intent last = null;
		Intent intent;
		// Keeps taking started services until none is left, so requests started by a result are
		// run too; returns null if nothing was started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// A new service is built and created for every intent, so no state carries over
			// between requests.
			handle.invoke(Robolectric.buildIntentService(JMMSyncService.class, intent).create().get(), intent);
			last = intent;
			// Delivers what the request posted to the main looper, which may start the next
			// request, before the queue is read again.
			idle();
		}
		return last;
	}

	/** Fills the provider with the three feeds, as the first start of the feed list does. */
	public static void syncFeeds() throws Exception {
		// The receiver's handler is on the main looper, so its results are delivered during idle()
		// in runStartedSyncs.
		JMMSyncServiceUtil.launchSyncService(RuntimeEnvironment.getApplication(),
				new KTDetachableResultReceiver(new Handler(Looper.getMainLooper())), 0, 0, 20, 0);
		runStartedSyncs();
	}

	/** Lets 100 ms pass on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the main looper run (loaders, delayed tasks) until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds: 50 s of looper time and about 5 s of real time before the test
		// fails. The real sleep lets work on other threads progress, which idleFor does not.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}
}
