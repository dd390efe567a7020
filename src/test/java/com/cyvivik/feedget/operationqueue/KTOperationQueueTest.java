package com.cyvivik.feedget.operationqueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTOperationQueueTest {

	@Test
	public void queuedOperationsRunInBackgroundAndReportOnTheMainThread() throws Exception {
		final CountDownLatch done = new CountDownLatch(2);
		final List<Object> posted = new ArrayList<>();
		KTOperationQueue queue = new KTOperationQueue(1);
		for (final String name : new String[] {"first", "second"}) {
			queue.addToQueue(new KTOperation() {
				@Override
				protected Object doInBackground() {
					// Runs off the main thread, before onPostExecute is posted.
					done.countDown();
					return name.toUpperCase();
				}

				@Override
				protected void onPostExecute(Object result) {
					posted.add(result);
				}
			});
		}
		assertEquals(true, done.await(5, TimeUnit.SECONDS));
		// onPostExecute is posted to the main looper, which Robolectric only runs on idle(); up to
		// 50 rounds of 20 ms.
		for (int i = 0; i < 50 && posted.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, posted.size());
		// Only membership is checked, not order.
		assertEquals(true, posted.contains("FIRST") && posted.contains("SECOND"));
	}
}
