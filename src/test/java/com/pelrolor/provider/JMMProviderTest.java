/*
 * Robolectric test that registers the provider under its authority and drives one ordered scenario
 * through a ContentResolver. It inserts rows into feeds, items, medias, sources, comments and
 * images, and counts what every query URI returns. It then updates and deletes through those URIs
 * and checks two MIME types. Every count, update and delete depends on the rows inserted earlier
 * in the same method, so the steps cannot be reordered or split into separate tests.
 */
package com.pelrolor.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Feeds;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Items;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Medias;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Sources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JMMProviderTest {

	/**
	 * Taken from the Robolectric application, so its calls reach the provider registered in
	 * createProvider.
	 */
	private ContentResolver resolver;

	@Before
	public void createProvider() {
		// as at the app's process start: the provider (and so JMMContract) comes before any URI
		Robolectric.setupContentProvider(JMMProvider.class, JMMContract.JMM_CONTENT_AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void everyUriAnswersQueriesInsertsUpdatesAndDeletes() {
		// The returned URI is the feeds path with the feed_id value, 0, appended.
		assertEquals("content://com.pelrolor.provider.jmmprovider/feeds/0",
				resolver.insert(Feeds.CONTENT_URI, values("feed_id", 0, "name", "list", "url", "http://h/list/")).toString());
		// The item URI is built from the item_id string "11", not from the row id that the insert
		// produces.
		assertEquals(Items.buildItemUri("11"), resolver.insert(Items.CONTENT_URI,
				values("item_id", "11", "title", "With media", "jmm_type_article", 0)));
		// Item 12 gets no media row, which separates the queries that need a media from those that
		// do not.
		resolver.insert(Items.CONTENT_URI, values("item_id", "12", "title", "Without media", "jmm_type_article", 0));
		assertEquals(Medias.buildMediaUri("11"), resolver.insert(Medias.CONTENT_URI,
				values("media_item_id", "11", "media_url", "http://h/11.jpg", "jmm_media_type_article", 0)));
		// Links item 11 to feed 0 through the feed's item-directory URI; the next line links item
		// 12 the same way.
		resolver.insert(Feeds.buildItemDirUri("0"), values("feed_id", 0, "item_id", "11"));
		resolver.insert(Feeds.buildItemDirUri("0"), values("feed_id", 0, "item_id", "12"));
		resolver.insert(Sources.CONTENT_URI, values("source_id", 1, "source_url", "http://h/", "name", "Portal"));
		assertEquals(JMMContract.Comments.buildCommentUri("7"), resolver.insert(JMMContract.Comments.CONTENT_URI,
				values("comment_id", 7, "item_id", "11", "description", "First")));
		resolver.insert(JMMContract.Images.CONTENT_URI, values("image_item_id", "11", "image_url", "http://h/11-a.jpg"));

		assertEquals(1, count(Feeds.CONTENT_URI));
		assertEquals(1, count(Feeds.buildFeedUri("0")));
		// feed and item lists keep the items whose media has their article type
		assertEquals(1, count(Feeds.buildItemDirUri("0")));
		assertEquals(1, count(Items.CONTENT_URI));
		// A single feed item is found even though item 12 has no media, so single-row lookups do
		// not apply the media filter.
		assertEquals(1, count(Feeds.buildFeedItemUri("0", "12")));
		assertEquals(1, count(Items.buildItemUri("12")));
		assertEquals(1, count(Medias.CONTENT_URI));
		assertEquals(1, count(Medias.buildMediaUri("11")));
		assertEquals(1, count(Sources.CONTENT_URI));
		assertEquals(1, count(Sources.buildSourceUri("1")));
		assertEquals(1, count(JMMContract.JMMItems.buildCommentsDirUri("11")));
		assertEquals(1, count(JMMContract.JMMItems.buildImagesDirUri("11")));
		// Both items come back here, although only item 11 has an image row.
		assertEquals(2, count(JMMContract.JMMItems.ITEMS_WITH_IMAGES_URI));
		// The selection names the column as items.item_id, which narrows the two rows of that URI
		// down to item 11.
		try (Cursor c = resolver.query(JMMContract.JMMItems.ITEMS_WITH_IMAGES_URI, null, "items.item_id=?", new String[] {"11"}, null)) {
			assertEquals(1, c.getCount());
		}
		assertEquals(1, count(JMMContract.JMMItems.buildItemWithImageUri("11")));
		// Item 12 was inserted with jmm_type_article 0, so type "0" finds it and type "1" on the
		// next line finds nothing.
		assertEquals(1, count(JMMContract.JMMItems.buildTypeItemUri("12", "0")));
		assertEquals(0, count(JMMContract.JMMItems.buildTypeItemUri("12", "1")));
		assertEquals(1, count(JMMContract.Comments.CONTENT_URI));
		assertEquals(1, count(JMMContract.Comments.buildCommentUri("7")));
		assertEquals(1, count(JMMContract.Images.CONTENT_URI));
		assertEquals(1, count(JMMContract.Images.buildImageUri("11")));

		// one item is read with its own _id, whether it has a media or not
		try (Cursor c = resolver.query(Items.buildItemUri("11"), new String[] { "_id" }, null, null, null)) {
			c.moveToFirst();
			// The _id values follow insertion order: item 11 was inserted first and gets 1, item
			// 12 second and gets 2.
			assertEquals(1, c.getInt(c.getColumnIndex("_id")));
		}
		try (Cursor c = resolver.query(Items.buildItemUri("12"), new String[] { "_id" }, null, null, null)) {
			c.moveToFirst();
			assertEquals(2, c.getInt(c.getColumnIndex("_id")));
		}

		assertEquals(1, resolver.update(Feeds.buildFeedUri("0"), values("last_update", "now"), null, null));
		assertEquals(1, resolver.update(Items.buildItemUri("12"), values("title", "Renamed"), null, null));
		// The update on the whole items directory changes 2 rows, although the same URI listed
		// only 1 row: updates do not apply the media filter.
		assertEquals(2, resolver.update(Items.CONTENT_URI, values("jmm_note", 4.5f), null, null));
		assertEquals(1, resolver.update(JMMContract.Comments.CONTENT_URI, values("reaction", "r"), "comment_id=?", new String[] { "7" }));

		// Removes only the link between feed 0 and item 11, one row.
		assertEquals(1, resolver.delete(Feeds.buildFeedItemUri("0", "11"), null, null));
		// The media is addressed by its item id together with its URL.
		assertEquals(1, resolver.delete(Medias.buildMediaUri("11", "http://h/11.jpg"), null, null));
		assertEquals(1, resolver.delete(Sources.buildSourceUri("1"), null, null));
		assertEquals(1, resolver.delete(JMMContract.JMMItems.buildCommentsDirUri("11"), null, null));
		assertEquals(1, resolver.delete(JMMContract.JMMItems.buildImagesDirUri("11"), null, null));
		assertEquals(1, resolver.delete(Items.buildItemUri("11"), null, null));
		assertEquals(1, resolver.delete(Feeds.CONTENT_URI, null, null));
		// The comment and image were deleted through item 11's directories, and the feed just
		// above, so all three tables are empty.
		assertEquals(0, count(Feeds.CONTENT_URI) + count(JMMContract.Comments.CONTENT_URI) + count(JMMContract.Images.CONTENT_URI));

		// Directory URIs answer with the cursor.dir prefix and single-row URIs with cursor.item.
		assertEquals("vnd.android.cursor.dir/vnd.jmm.comment", resolver.getType(JMMContract.JMMItems.buildCommentsDirUri("11")));
		assertEquals("vnd.android.cursor.item/vnd.jmm.item", resolver.getType(Items.buildItemUri("11")));
	}

	/**
	 * A null projection asks for all columns; try-with-resources closes the cursor after it is
	 * counted.
	 */
	private int count(Uri uri) {
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/**
	 * The arguments alternate a String key and a value. Integer and Float values keep their type,
	 * and every other value must be a String, because it is cast to one.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value instanceof Integer) {
				values.put((String) pairs[i], (Integer) value);
			} else if (value instanceof Float) {
				values.put((String) pairs[i], (Float) value);
			} else {
				values.put((String) pairs[i], (String) value);
			}
		}
		return values;
	}
}
