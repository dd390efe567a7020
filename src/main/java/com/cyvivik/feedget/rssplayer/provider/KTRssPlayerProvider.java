/*
 * Exposes the RSS player's SQLite tables (feeds, items, feeds_items, medias, sources) through
 * Android's ContentProvider interface. onCreate opens the database helper and builds the static
 * URI matcher. Each later call matches the incoming URI to an integer code and turns that code
 * into a table name plus a where clause. Queries use buildExpandedSelection, which joins items
 * with medias. Update and delete use buildSimpleSelection on single tables, and insert picks its
 * table directly. SQL errors are logged and returned as a null cursor, a null URI or -1, while
 * unmatched URIs throw.
 */
package com.cyvivik.feedget.rssplayer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;

import java.util.Arrays;

public class KTRssPlayerProvider extends ContentProvider {
	private static final String TAG = "KTRssReaderProvider";

	protected KTRssPlayerDatabase mOpenHelper;

	/**
	 * Read once when the class loads; it decides whether each provider call logs its arguments.
	 */
	public static boolean mDebugMode = KTSyncService.getDebugMode();

	/**
	 * Static and assigned in onCreate, so it must be built before any query, insert, update or
	 * delete runs.
	 */
	protected static UriMatcher sUriMatcher;

	/**
	 * Match codes: the hundreds digit groups the table, the units digit the path shape
	 * (collection, one id, nested path).
	 */
	protected static final int FEEDS = 100;
	protected static final int FEEDS_ID = 101;
	protected static final int FEEDS_ID_ITEMS = 102;
	protected static final int FEEDS_ID_ITEMS_ID = 103;

	protected static final int ITEMS = 200;
	protected static final int ITEMS_ID = 201;
	protected static final int ITEMS_ID_FEEDS = 202;

	protected static final int MEDIAS = 300;
	protected static final int MEDIAS_ID = 301;

	protected static final int SOURCES = 400;
	protected static final int SOURCES_ID = 401;

	/**
	 * All URIs have to be registered in this method
	 */
	protected static UriMatcher buildUriMatcher(String authority) {

		// With NO_MATCH, an unregistered path makes match return -1, which falls into the default
		// branches and throws.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		Log.d(TAG, "authority=[" + authority + "]");

		// Feeds
		matcher.addURI(authority, "feeds", FEEDS);
		// "*" accepts any text in one segment, so ids need not be numeric: feeds/abc gives
		// FEEDS_ID and feeds/abc/items gives FEEDS_ID_ITEMS.
		matcher.addURI(authority, "feeds/*",
				FEEDS_ID);
		matcher.addURI(authority, "feeds/*/items", FEEDS_ID_ITEMS);
		matcher.addURI(authority, "feeds/*/items/*", FEEDS_ID_ITEMS_ID);

		// Items
		matcher.addURI(authority, "items", ITEMS);
		matcher.addURI(authority, "items/*",
				ITEMS_ID);
		matcher.addURI(authority, "items/*/feeds", ITEMS_ID_FEEDS);

		// Medias
		matcher.addURI(authority, "medias", MEDIAS);
		matcher.addURI(authority, "medias/*",
				MEDIAS_ID);

		// Sources
		matcher.addURI(authority, "sources", SOURCES);
		matcher.addURI(authority, "sources/*",
				SOURCES_ID);

		Log.d(TAG, "authority=[" + authority + "] added");

		return matcher;
	}

	/**
	 * Instantiate the database helper
	 */
	@Override
	public boolean onCreate() {

		Context context = getContext();
		mOpenHelper = KTRssPlayerDatabase.initInstance(context);

		// The matcher is rebuilt on every onCreate from the contract's authority, so the paths
		// below only match URIs under that authority.
		sUriMatcher = buildUriMatcher(KTRssPlayerContract.CONTENT_AUTHORITY);

		// Returning true reports that the provider loaded; the database itself is opened lazily by
		// the get*Database calls.
		return true;
	}

	/**
	 * Declare all URIs content type
	 */
	@Override
	public String getType(Uri uri) {

		// ITEMS_ID_FEEDS maps to the feed item type and FEEDS_ID_ITEMS to the items collection
		// type, so the MIME type follows the rows returned, not the first path segment.
		final int match = sUriMatcher.match(uri);
		switch (match) {

		case FEEDS:
			return KTRssPlayerContract.Feeds.CONTENT_TYPE;

		case FEEDS_ID:
			return KTRssPlayerContract.Feeds.CONTENT_ITEM_TYPE;

		case FEEDS_ID_ITEMS:
			return KTRssPlayerContract.Items.CONTENT_TYPE;

		case FEEDS_ID_ITEMS_ID:
			return KTRssPlayerContract.Items.CONTENT_ITEM_TYPE;

		case ITEMS:
			return KTRssPlayerContract.Items.CONTENT_TYPE;

		case ITEMS_ID:
			return KTRssPlayerContract.Items.CONTENT_ITEM_TYPE;

		case ITEMS_ID_FEEDS:
			return KTRssPlayerContract.Feeds.CONTENT_ITEM_TYPE;

		case MEDIAS:
			return KTRssPlayerContract.Medias.CONTENT_TYPE;

		case MEDIAS_ID:
			return KTRssPlayerContract.Medias.CONTENT_ITEM_TYPE;

		case SOURCES:
			return KTRssPlayerContract.Sources.CONTENT_TYPE;

		case SOURCES_ID:
			return KTRssPlayerContract.Sources.CONTENT_ITEM_TYPE;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);

		}
	}

	/**
	 * Handle queries of all types
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		if (mDebugMode) {
			Log.d(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ", sortOrder=" + sortOrder + ")");
		}

		// Stays null if opening the database or running the query throws SQLException, so callers
		// must check for null.
		Cursor cursor = null;

		try {

			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

			final int match = sUriMatcher.match(uri);

			// The match code is computed once here and handed over, so the expanded builder does
			// not match the URI again.
			final KTSelectionBuilder builder = buildExpandedSelection(uri,
					match);
			// The caller's selection and arguments are added to the URI-derived condition before
			// the query runs.
			cursor = builder.where(selection, selectionArgs).query(db,
					projection, sortOrder);

		} catch (SQLException e) {

			Log.e(TAG, "Error while querying", e);
		}

		return cursor;
	}

	/**
	 * Handle insertion of all types
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		if (mDebugMode) {
			Log.d(TAG, "insert(uri=" + uri + ", values="+values.toString()+")");
		}

		// Only SQLException is caught below; an unknown URI's UnsupportedOperationException
		// reaches the caller.
		Uri resultUri = null;

		try {

			final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			final int match = sUriMatcher.match(uri);
			switch (match) {

			case FEEDS:

				db.insertOrThrow("feeds", null,
						values);
				// The returned URI is built from the feed_id in values, not from the request URI,
				// so values must carry that column.
				resultUri = KTRssPlayerContract.Feeds.buildFeedUri(values
						.getAsString("feed_id"));
				break;

			// FEEDS_ID_ITEMS and ITEMS_ID_FEEDS both add a link row to feeds_items. The id in the
			// path is not copied into values, so values must hold both feed_id and item_id. The
			// result points at the item or at the feed respectively.
			case FEEDS_ID_ITEMS:

				db.insertOrThrow(
						"feeds_items",
						null, values);
				resultUri = KTRssPlayerContract.Items.buildItemUri(values
						.getAsString("item_id"));
				break;

			case ITEMS:

				db.insertOrThrow("items",
						null, values);
				resultUri = KTRssPlayerContract.Items.buildItemUri(values
						.getAsString("item_id"));
				break;

			case ITEMS_ID_FEEDS:

				db.insertOrThrow(
						"feeds_items",
						null, values);
				resultUri = KTRssPlayerContract.Feeds.buildFeedUri(values
						.getAsString("feed_id"));
				break;

			case MEDIAS:

				db.insertOrThrow("medias",
						null, values);
				// Media rows are keyed by the item they belong to, so the returned URI carries
				// media_item_id.
				resultUri = KTRssPlayerContract.Medias.buildMediaUri(values
						.getAsString("media_item_id"));
				break;

			case SOURCES:

				db.insertOrThrow("sources",
						null, values);
				resultUri = KTRssPlayerContract.Sources.buildSourceUri(values
						.getAsString("source_id"));
				break;

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
			}
		} catch (SQLException e) {

			Log.e(TAG, "Error while inserting", e);

		}

		return resultUri;
	}

	/**
	 * Handle updates of all types
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		if (mDebugMode) {
			Log.d(TAG, "update(uri=" + uri + ", values="+values.toString()+")");
		}

		// -1 marks a statement that threw, which is different from 0 rows matched.
		int rowsAffected = -1;

		try {

			final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			final KTSelectionBuilder builder = buildSimpleSelection(uri);
			rowsAffected = builder.where(selection, selectionArgs).update(db,
					values);

		} catch (SQLException e) {

			Log.e(TAG, "Error while updating", e);
		}

		return rowsAffected;
	}

	/**
	 * Handle delete of all types
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		if (mDebugMode) {
			Log.d(TAG, "delete(uri=" + uri + ")");
		}

		int rowsAffected = -1;

		try {

			final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			final KTSelectionBuilder builder = buildSimpleSelection(uri);
			rowsAffected = builder.where(selection, selectionArgs).delete(db);

		} catch (SQLException e) {

			Log.e(TAG, "Error while deleting", e);
		}

		return rowsAffected;
	}

	/**
	 * Build a simple {@link KTSelectionBuilder} to match the requested
	 * {@link Uri}. Used by {@link #update} and {@link #delete} operations.
	 */
	protected KTSelectionBuilder buildSimpleSelection(Uri uri) {

		// Each case names one table, with no joins, so update and delete touch only that table's
		// rows.
		final KTSelectionBuilder builder = new KTSelectionBuilder();
		final int match = sUriMatcher.match(uri);

		switch (match) {

		case FEEDS: {
			return builder.table("feeds");
		}

		case FEEDS_ID: {
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			return builder.table("feeds").where(
					"feed_id=?", feedId);
		}

		case FEEDS_ID_ITEMS: {
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			return builder.table("feeds_items")
					.where("feed_id=?", feedId);
		}

		case FEEDS_ID_ITEMS_ID: {
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			final String itemId = KTRssPlayerContract.Feeds.getItemId(uri);
			// Both ids from the path are added as conditions, e.g. feeds/f1/items/i9 targets the
			// feeds_items link between feed f1 and item i9.
			return builder.table("feeds_items")
					.where("feed_id=?", feedId)
					.where("item_id=?", itemId);
		}

		case ITEMS: {
			return builder.table("items");
		}

		case ITEMS_ID: {
			final String itemId = KTRssPlayerContract.Items.getId(uri);
			return builder.table("items").where(
					"item_id=?", itemId);
		}

		case ITEMS_ID_FEEDS: {
			final String itemId = KTRssPlayerContract.Items.getId(uri);
			return builder.table("feeds_items")
					.where("item_id=?", itemId);
		}

		case MEDIAS: {
			return builder.table("medias");
		}

		case MEDIAS_ID: {
			final String mediaId = KTRssPlayerContract.Medias.getMediaId(uri);
			final String mediaURL = KTRssPlayerContract.Medias.getMediaURL(uri);
			// Without a URL in the URI, every media row of the item is matched; with one, only the
			// row with that item id and URL is matched.
			if (mediaURL == null) {
				return builder.table("medias")
						.where("media_item_id=?",
								mediaId);
			} else {
				return builder.table("medias")
						.where("media_item_id=? AND media_url =?",
								mediaId, mediaURL);
			}
		}

		case SOURCES: {
			return builder.table("sources");
		}

		case SOURCES_ID: {
			final String sourceId = KTRssPlayerContract.Sources
					.getSourceId(uri);
			return builder.table("sources")
					.where("source_id=?",
							sourceId);
		}

		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}
	}

	/**
	 * Build a {@link KTSelectionBuilder} to match the requested {@link Uri}.
	 * This is usually only used by {@link #query}, since it performs table
	 * joins useful for {@link Cursor} data.
	 */
	protected KTSelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final KTSelectionBuilder builder = new KTSelectionBuilder();
		switch (match) {

		case FEEDS: {
			return builder.table("feeds");
		}

		case FEEDS_ID: {
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			return builder.table("feeds").where(
					"feed_id=?", feedId);
		}

		case FEEDS_ID_ITEMS: {
			if (mDebugMode) {
				Log.d(TAG, "buildExpandedSelection()-FEEDS_ID_ITEMS");
			}
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);

			// feeds_items is joined to items and then to medias with LEFT JOINs, so a linked item
			// is kept even when it has no media. _id and item_id are mapped to the items table
			// because both feeds_items and items have an item_id column.
			return builder
					.table("feeds_items LEFT JOIN items ON feeds_items.item_id=items.item_id"
							+ " LEFT  JOIN medias ON items.item_id=medias.media_item_id")
					.mapToTable("_id",
							"items")
					.mapToTable("item_id",
							"items")
					.where("feed_id=?", feedId);

		}

		case FEEDS_ID_ITEMS_ID: {

			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			final String itemId = KTRssPlayerContract.Feeds.getItemId(uri);
			// Unlike FEEDS_ID_ITEMS, this reads the link row alone, with no join to items or
			// medias.
			return builder.table("feeds_items")
					.where("feed_id=?", feedId)
					.where("item_id=?", itemId);
		}

		case ITEMS: {
			// The LEFT OUTER JOIN keeps items without media and repeats an item once for each
			// media row it has.
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id");
		}

		case ITEMS_ID: {
			final String itemId = KTRssPlayerContract.Items.getId(uri);
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id").where(
					"item_id=?", itemId);
		}

		case ITEMS_ID_FEEDS: {
			final String feedId = KTRssPlayerContract.Feeds.getFeedId(uri);
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id").where(
					"feeds.feed_id=?", feedId);
		}

		case MEDIAS: {
			return builder.table("medias");
		}

		case MEDIAS_ID: {
			final String mediaId = KTRssPlayerContract.Medias.getMediaId(uri);
			final String mediaURL = KTRssPlayerContract.Medias.getMediaURL(uri);
			// Same rule as in buildSimpleSelection: a URL in the URI narrows the match from all
			// media of an item to one row.
			if (mediaURL != null) {
				return builder.table("medias").where(
						"media_item_id=? AND media_url =?", mediaId, mediaURL);
			}
			return builder.table("medias").where(
					"media_item_id=?", mediaId);
		}

		case SOURCES: {
			return builder.table("sources");
		}

		case SOURCES_ID: {
			final String sourceId = KTRssPlayerContract.Sources
					.getSourceId(uri);
			return builder.table("sources")
					.where("source_id=?",
							sourceId);
		}

		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		}
	}

	/**
	 * The variable column names may conflict. Qualify those columns using their
	 * table name.
	 */
	public interface Qualified {

		/**
		 * Table-prefixed names keep a column unambiguous when it appears in more than one joined
		 * table; the last two constants hold bare names.
		 */
		String ITEMS__ID = "items._id";

		String FEEDS_FEED_ID = "feeds.feed_id";

		String FEEDS_ITEMS_ITEM_ID = "item_id";

		String FEEDS_ITEMS_FEED_ID = "feed_id";
	}

}
