package com.cyvivik.feedget.mediametrie;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTMediaMetrieTest {

	private static final String HIT = "/launch/News+Portal-android.xml";

	@Test
	public void sendsOneHitPerLaunchAndResendsAFailedOne() throws Exception {
		NewsServer server = NewsServer.start(0).useForApp();
		// Keeps the system-chosen port so the server can come back at the same address for the
		// third launch.
		int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
		KTMediaMetrie metrie = KTMediaMetrie.getInstance(RuntimeEnvironment.getApplication(), "News Portal");

		// first launch: two screens tracked, one hit
		metrie.addActivityTrack();
		// A second screen in the same launch must not add a hit.
		metrie.addActivityTrack();
		waitForPings(server, 1);
		Thread.sleep(500); // the reply reaches the app, which drops the hit from its cache
		assertEquals(Collections.singletonList(HIT), server.pings);
		// Both screens are closed so the next add counts as a new launch.
		metrie.deleteActivityTrack();
		metrie.deleteActivityTrack();

		// second launch while the server is down: the hit stays pending
		server.stop();
		metrie.addActivityTrack();
		// Gives the failing send time to happen before this launch ends.
		Thread.sleep(1000);
		metrie.deleteActivityTrack();

		// third launch: the pending hit goes with the new one, then nothing is left pending
		server = NewsServer.start(port);
		metrie.addActivityTrack();
		// Two pings here: the pending hit and this launch's own.
		waitForPings(server, 2);
		metrie.deleteActivityTrack();
		metrie.addActivityTrack();
		waitForPings(server, 3);
		// Leaves time for any unexpected extra ping to show up in the list.
		Thread.sleep(300);
		assertEquals(Arrays.asList(HIT, HIT, HIT), server.pings);
		server.stop();
	}

	private static void waitForPings(NewsServer server, int count) throws InterruptedException {
		// Waits at most 250 × 20 ms = 5 s; the assertion after it reports any shortfall.
		for (int i = 0; i < 250 && server.pings.size() < count; i++) {
			Thread.sleep(20);
		}
	}
}
