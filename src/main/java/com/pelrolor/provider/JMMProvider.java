/*
 * A content provider that extends the base provider with routes for comments, images, item-scoped
 * comments and images, items joined with images, and items filtered by article type. onCreate
 * creates the shared JMMDatabase helper and the extended UriMatcher. getType, query, insert and
 * the selection builders then switch on the match code. query builds joined selections for four
 * codes and hands every other code to the base provider. insert writes comments and images
 * directly and delegates other URIs. buildExpandedSelection also replaces several base-provider
 * codes with media-type-restricted joins.
 */
package com.pelrolor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerProvider;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;

import java.util.Arrays;

public class JMMProvider extends KTRssPlayerProvider {

	private static final String TAG = "MI:JMMProvider";
	public static boolean mDebugMode = false;

	/** Codes de l'UriMatcher, utilisés pour trouver le type de la {@link Uri}. */
	private static final int ITEMS_ID_WITH_TYPE = 1004;
	private static final int ITEMS_ID_COMMENTS = 1000;
	private static final int ITEMS_ID_IMAGES = 1001;
	private static final int ITEMS_WITH_IMAGES = 1002;
	private static final int ITEMS_ID_WITH_IMAGES = 1003;

	private static final int COMMENTS = 2000;
	private static final int COMMENTS_ID = 2001;
	private static final int IMAGES = 3000;
	private static final int IMAGES_ID = 3001;

	protected static UriMatcher buildUriMatcher(String authority) {

		// Starts from the base matcher, so all base routes keep matching alongside the ones added
		// below.
		final UriMatcher matcher = KTRssPlayerProvider.buildUriMatcher(JMMContract.JMM_CONTENT_AUTHORITY);

		if (mDebugMode) {
			Log.d(TAG, "authority=[" + authority + "]");
		}

		// UriMatcher prefers literal segments over "*", so items/5/comments and items/5/images
		// reach their own codes, while items/5/type/2 reaches ITEMS_ID_WITH_TYPE.
		matcher.addURI(authority, "items/*/" + JMMContract.PATH_COMMENTS, ITEMS_ID_COMMENTS);
		matcher.addURI(authority, "items/*/" + JMMContract.PATH_IMAGES, ITEMS_ID_IMAGES);
		matcher.addURI(authority, "items/*/" + JMMContract.PATH_TYPE + "/*", ITEMS_ID_WITH_TYPE);
		matcher.addURI(authority, JMMContract.PATH_ITEM_WITH_IMAGES, ITEMS_WITH_IMAGES);
		matcher.addURI(authority, JMMContract.PATH_ITEM_WITH_IMAGES + "/*", ITEMS_ID_WITH_IMAGES);

		matcher.addURI(authority, "comments", COMMENTS);
		matcher.addURI(authority, "comments/*", COMMENTS_ID);

		matcher.addURI(authority, "images", IMAGES);
		matcher.addURI(authority, "images/*", IMAGES_ID);

		return matcher;
	}

	/**
	 * Initialise le provider
	 */
	@Override
	public boolean onCreate() {

		if (mDebugMode) {
			Log.w(TAG, "mDebugMode=[" + mDebugMode + "]");
			Log.d(TAG, "onCreate");

		}
		final Context context = getContext();
		// mOpenHelper and sUriMatcher are inherited fields that every other method reads, so both
		// must be set here.
		mOpenHelper = JMMDatabase.initInstance(context);
		sUriMatcher = buildUriMatcher(JMMContract.JMM_CONTENT_AUTHORITY);
		return true;
	}

	/**
	 * Retourne le type de {@link Uri}
	 */
	@Override
	public String getType(Uri uri) {
		final int match = sUriMatcher.match(uri);
		switch (match) {

		/** Items ID */
		case ITEMS_ID_COMMENTS:
			return JMMContract.Comments.CONTENT_TYPE;
		case ITEMS_ID_IMAGES:
			return JMMContract.Images.CONTENT_TYPE;
		case ITEMS_WITH_IMAGES:
			// For these two codes the MIME types are the base items types, since each row is an
			// item with image columns joined in.
			return JMMContract.JMMItems.CONTENT_TYPE;
		case ITEMS_ID_WITH_IMAGES:
			return JMMContract.JMMItems.CONTENT_ITEM_TYPE;

		/** Comments */
		case COMMENTS:
			return JMMContract.Comments.CONTENT_TYPE;
		case COMMENTS_ID:
			return JMMContract.Comments.CONTENT_ITEM_TYPE;

		/** Images */
		case IMAGES:
			return JMMContract.Images.CONTENT_TYPE;
		case IMAGES_ID:
			return JMMContract.Images.CONTENT_ITEM_TYPE;

		// Returns the collection type even though the URI names one item id.
		case ITEMS_ID_WITH_TYPE:

			return JMMContract.JMMItems.CONTENT_TYPE;
		default:
			return super.getType(uri);
		}
	}

	/**
	 * Interroge le contenu
	 *
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return {@link Cursor}
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		if (mDebugMode) {
			Log.d(TAG, "query(" + "uri=" + uri + ", " + "proj=" + Arrays.toString(projection) + ", " + "sortOrder=" + sortOrder + ")");
		}
		Cursor cursor;

		// Only these four codes use this class's joins. Every other code, including COMMENTS,
		// IMAGES, IMAGES_ID, ITEMS_ID_COMMENTS and ITEMS_ID_WITH_TYPE, goes to the base query.
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case ITEMS_WITH_IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			// The caller's selection and arguments are added to the restriction the builder
			// derives from the URI.
			cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}
			break;

		case ITEMS_ID_WITH_IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}
			break;

		case ITEMS_ID_IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}
			break;

		case COMMENTS_ID: {

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);

		}
			break;

		default:
			cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			break;
		}

		return cursor;
	}

	/**
	 * Permet d'inserer la valeur content_values dans la table.
	 * 
	 * @param uri
	 * @param content_values
	 */
	@Override
	public Uri insert(Uri uri, ContentValues content_values) {

		if (mDebugMode) {
			Log.d(TAG, "insert(" + "uri=" + uri + ", " + "values=" + content_values.toString() + ")");
		}

		final int match = sUriMatcher.match(uri);
		if (mDebugMode) {
			Log.d(TAG, "insert(" + "match=" + match + ")");
		}

		// Stays null if insertOrThrow or the base insert throws SQLException, which is logged
		// rather than propagated.
		Uri uriReturn = null;

		try {
			switch (match) {
			case COMMENTS: {
				mOpenHelper.getWritableDatabase().insertOrThrow(JMMDatabase.JMMTables.COMMENTS, null, content_values);

				// The returned URI carries the comment_id value, not the row _id. For example,
				// COMMENT_ID 55 gives comments/55, which COMMENTS_ID looks up by comment_id.
				uriReturn = JMMContract.Comments.buildCommentUri(content_values.getAsString(JMMContract.Comments.COMMENT_ID));
			}
				break;

			case IMAGES: {
				mOpenHelper.getWritableDatabase().insertOrThrow(JMMDatabase.JMMTables.IMAGES, null, content_values);
				// Built from image_item_id, so the URI names the owning item. Several image rows
				// can share it.
				uriReturn = JMMContract.Images.buildImageUri(content_values.getAsString(JMMContract.Images.IMAGE_ITEM_ID));
			}
				break;

			default: {
				uriReturn = super.insert(uri, content_values);
			}
				break;

			}

		} catch (SQLException e) {
			Log.e(TAG, "error while inserting", e);
		}

		return uriReturn;
	}

	/**
	 * Retourne un {@link KTSelectionBuilder} simple (une seule table) pour
	 * l'{@link Uri} donnée.
	 */
	@Override
	protected KTSelectionBuilder buildSimpleSelection(Uri uri) {
		final KTSelectionBuilder builder;
		// Single-table counterpart of buildExpandedSelection. It restricts item-scoped comments
		// and images by item id and leaves the full collections unfiltered.
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case ITEMS_ID_COMMENTS: {
			builder = new KTSelectionBuilder();
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			return builder.table(JMMDatabase.JMMTables.COMMENTS).where(JMMContract.Comments.ITEM_ID + "=?", item_id);
		}
		case ITEMS_ID_IMAGES: {
			builder = new KTSelectionBuilder();
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			return builder.table(JMMDatabase.JMMTables.IMAGES).where(JMMContract.Images.IMAGE_ITEM_ID + "=?", item_id);
		}
		case COMMENTS:
			return new KTSelectionBuilder().table(JMMDatabase.JMMTables.COMMENTS);
		case IMAGES:
			return new KTSelectionBuilder().table(JMMDatabase.JMMTables.IMAGES);
		default:
			return super.buildSimpleSelection(uri);

		}
	}

	/**
	 * Retourne un {@link KTSelectionBuilder} avec jointures pour l'{@link Uri}
	 * donnée.
	 */
	@Override
	protected KTSelectionBuilder buildExpandedSelection(Uri uri, int match) {
		// Switches on the match code passed in rather than matching the URI again.
		final KTSelectionBuilder builder = new KTSelectionBuilder();

		switch (match) {

		// Items d'un flux, restreints au type d'image
		case 102: {
			if (mDebugMode) {
				Log.d(TAG, "buildExpandedSelection()-FEEDS_ID_ITEMS");
			}
			final String feed_id = KTRssPlayerContract.Feeds.getFeedId(uri);
			// Both feeds_items and items have an item_id column, so _id and item_id are mapped to
			// items to keep the columns unambiguous.
			return builder.table("feeds_items LEFT JOIN items ON feeds_items.item_id=items.item_id LEFT  JOIN medias ON items.item_id=medias.media_item_id")
					.mapToTable("_id", "items").mapToTable("item_id", "items")
					.where("feed_id=? AND " + JMMDatabase.JMMTables.MEDIAS_IMAGE_TYPE_RESTRICTION, feed_id)
					.groupBy("items.item_id");
		}

		// Items avec leurs médias
		case 200: {
			// Without the extra "OR media_item_id IS NULL" used by 201, items with no media row
			// fail the restriction and drop out. groupBy keeps one row per item.
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id")
					.where(JMMDatabase.JMMTables.MEDIAS_IMAGE_TYPE_RESTRICTION).groupBy("items.item_id");
		}

		case 201: {
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			// The "OR media_item_id IS NULL" branch keeps an item that has no media, where the
			// type comparison alone would be NULL.
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id").mapToTable("_id", "items")
					.where("item_id=? AND (" + JMMDatabase.JMMTables.MEDIAS_IMAGE_TYPE_RESTRICTION + " OR media_item_id IS NULL)", item_id)
					.groupBy("items.item_id");
		}

		case 202: {
			final String feed_id = KTRssPlayerContract.Feeds.getFeedId(uri);
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id")
					.where("feeds.feed_id=? AND " + JMMDatabase.JMMTables.MEDIAS_IMAGE_TYPE_RESTRICTION, feed_id)
					.groupBy("items.item_id");
		}

		// Médias
		case 300: {
			return builder.table("medias");
		}

		case 301: {
			final String media_id = KTRssPlayerContract.Medias.getMediaId(uri);
			// Filters medias by media_item_id, the id taken from the URI.
			return builder.table("medias").where("media_item_id=?", media_id);
		}

		case ITEMS_ID_COMMENTS: {
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			return builder.table(JMMDatabase.JMMTables.COMMENTS).where(JMMContract.Comments.ITEM_ID + "=?", item_id);
		}

		case ITEMS_ID_IMAGES: {
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			return builder.table(JMMDatabase.JMMTables.IMAGES).where(JMMContract.Images.IMAGE_ITEM_ID + "=?", item_id);
		}

		case ITEMS_ID_WITH_IMAGES: {
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			// Same join as ITEMS_JOIN_IMAGES, with the item id bound as "?" instead of the
			// &ITEM_ID& token used by ITEM_ID_JOIN_IMAGES_BEGIN.
			return builder.table("items LEFT JOIN feeds_items ON feeds_items.item_id = items.item_id LEFT OUTER JOIN "
					+ " ( SELECT * FROM " + JMMDatabase.JMMTables.IMAGES + " ORDER BY _id DESC ) " + " ON items.item_id=image_item_id")
					.where("items.item_id = ?", item_id)
					.groupBy("items.item_id");
		}

		case ITEMS_WITH_IMAGES: {
			// Requiring items.item_id = feeds_items.item_id drops items that have no feed link.
			// groupBy then collapses the rows from several feeds or images into one row per item.
			return builder.table(JMMDatabase.JMMTables.ITEMS_JOIN_IMAGES).where("items.item_id = feeds_items.item_id")
					.groupBy("items.item_id");
		}

		case ITEMS_ID_WITH_TYPE: {
			final String item_id = KTRssPlayerContract.Items.getId(uri);
			// Segment 3 of items/{id}/type/{type}. It is bound as the second argument after the
			// item id.
			final String jmm_type_article = JMMContract.JMMItems.getType(uri);
			// Both the media type restriction (for an item with a media) and the requested article type
			// must hold, and the arguments bind in order: item id, then type.
			return builder.table("items  LEFT OUTER JOIN medias ON items.item_id=medias.media_item_id").mapToTable("_id", "items")
					.where("item_id=? AND (" + JMMDatabase.JMMTables.MEDIAS_IMAGE_TYPE_RESTRICTION + " OR media_item_id IS NULL) AND "
							+ JMMContract.JMMItemColumns.JMM_TYPE_ARTICLE + " =? ", item_id, jmm_type_article)
					.groupBy("items.item_id");
		}

		// Res. liées aux images
		case IMAGES: {
			// Unfiltered images table. Only the base provider's handling reaches this code, since
			// query here routes IMAGES to super.
			return builder.table(JMMDatabase.JMMTables.IMAGES);
		}
		// images/{image_item_id}, the URI that insert returns
		case IMAGES_ID: {
			final String image_item_id = JMMContract.Images.getImageId(uri);
			return builder.table(JMMDatabase.JMMTables.IMAGES).where(JMMContract.Images.IMAGE_ITEM_ID + "=?", image_item_id);
		}

		// Res. liées aux commentaires
		case COMMENTS_ID: {
			// Looks comments up by comment_id, matching the URI that insert returns, not by _id.
			final String comment_id = JMMContract.Comments.getId(uri);
			return builder.table(JMMDatabase.JMMTables.COMMENTS).where(JMMContract.CommentColumns.COMMENT_ID + "=?", comment_id);
		}
		case COMMENTS: {
			return builder.table(JMMDatabase.JMMTables.COMMENTS);
		}
		default: {
			return super.buildExpandedSelection(uri, match);
		}
		}
	}

}
