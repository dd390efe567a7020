/*
 * Reads a five-item feed served by the local test server, once synchronously and once through the
 * callback form. It checks every field of a fully filled item, nulls for the optional elements of
 * a bare one, and the order of progress callbacks.
 */
package com.cyvivik.feedget.rssreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class KTRssReaderTest {

	private NewsServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take a free port; a new server is started before each test and
		// stopped after it.
		server = NewsServer.start(0).useForApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private InputSource feed() throws Exception {
		return new InputSource(new URL(server.baseUrl() + "/services/articles/0/5").openStream());
	}

	@Test
	public void readsItemsWithAndWithoutOptionalElements() throws Exception {
		List<KTRssItem> items = new KTRssReader(feed()).readAll();

		assertEquals(5, items.size());
		KTRssItem full = items.get(0);
		assertEquals("City council votes the new tram line", full.getTitle());
		assertEquals("The second line will open in 2029.", full.getArticlePreview());
		assertEquals("101", full.getGuid());
		assertEquals("Claire Martin", full.getAuthor());
		assertEquals("Local", full.getCategory());
		assertEquals("http://www.news-portal.example/articles/101.html", full.getLink().toExternalForm());
		assertEquals("<p>The council voted <b>yes</b> by 31 votes to 12.</p>", full.getContentEncoded());
		// The publication date as milliseconds since the epoch, so the check does not depend on
		// the test machine's time zone.
		assertEquals(1797233400000L, full.getDate().getTime());
		assertEquals("http://www.news-portal.example/img/101-list.jpg", full.getMedia().getUrl().toExternalForm());
		assertEquals(Integer.valueOf(24576), full.getMedia().getLength());
		assertEquals("image", full.getMedia().getType());
		assertEquals("jpeg", full.getMedia().getFormat());
		assertTrue(full.getSource() != null);

		// The last item has no optional elements, so each of their getters returns null.
		KTRssItem bare = items.get(4);
		assertEquals("Short news without extras", bare.getTitle());
		assertEquals("105", bare.getGuid());
		assertNull(bare.getArticlePreview());
		assertNull(bare.getAuthor());
		assertNull(bare.getDate());
		assertNull(bare.getMedia());
		assertNull(bare.getSource());
	}

	@Test
	public void asynchronousReadReportsChannelItemsAndEnd() throws Exception {
		final List<Integer> kinds = new ArrayList<>();
		final List<Object> result = new ArrayList<>();
		new KTRssReader(feed()).readAll(new KTICanReceiveRssResult() {
			@Override
			public void onProgressRssParsing(int kind, Object values, Exception e) {
				kinds.add(kind);
				if (kind == KTRssReader.RSSREADER_ENDED) {
					result.add(values);
				}
			}
		});
		// Results arrive through the main looper, so it is idled each round. The loop gives up
		// after 250 rounds of 20 ms, about five seconds, and the assertions then report what was
		// missing.
		for (int i = 0; i < 250 && result.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// each item, the channel when it closes, then the end with every item
		assertEquals(Arrays.asList(3, 3, 3, 3, 3, 2, 4), kinds);
		// The end callback carries the list of all five items.
		assertEquals(5, ((List<?>) result.get(0)).size());
	}
}
