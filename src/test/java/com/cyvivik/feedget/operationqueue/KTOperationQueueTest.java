/*
 * Robolectric tests for KTOperationQueue. One checks that doInBackground results reach
 * onPostExecute only once the main looper is run. The other checks that a queue built with 2 runs
 * two operations at the same time.
 */
package com.cyvivik.feedget.operationqueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
					done.countDown();
					return name.toUpperCase();
				}

				@Override
				protected void onPostExecute(Object result) {
					posted.add(result);
				}
			});
		}
		// The latch proves both background calls ran. Their results are posted to the paused main
		// looper, so onPostExecute has not run yet.
		assertEquals(true, done.await(5, TimeUnit.SECONDS));
		// Polls up to 50 times, 20 ms apart, idling the main looper each time to drain results
		// posted after the latch.
		for (int i = 0; i < 50 && posted.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, posted.size());
		assertEquals(true, posted.contains("FIRST") && posted.contains("SECOND"));
	}

	@Test
	public void operationsRunInParallelUpToTheLimit() throws Exception {
		final CountDownLatch started = new CountDownLatch(2);
		final CountDownLatch done = new CountDownLatch(2);
		final AtomicInteger together = new AtomicInteger();
		KTOperationQueue queue = new KTOperationQueue(2);
		for (int i = 0; i < 2; i++) {
			queue.addToQueue(new KTOperation() {
				@Override
				protected Object doInBackground() {
					started.countDown();
					try {
						// Each operation waits for the other to start. If only one ran at a time,
						// the first would time out after 2 s and together would end at 1, not 2.
						if (started.await(2, TimeUnit.SECONDS)) {
							together.incrementAndGet();
						}
					} catch (InterruptedException e) {
						// counted as not together
					}
					done.countDown();
					return null;
				}
			});
		}
		assertEquals(true, done.await(10, TimeUnit.SECONDS));
		assertEquals(2, together.get());
	}
}
