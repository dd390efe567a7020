/*
 * Defines the URI layout, MIME types, column names, sort clauses and projections that the provider
 * and the database share. The static block overwrites the authority, base URI and vendor name
 * inherited from the base contract. The nested classes build their URIs and types from those
 * inherited fields when they are first initialized, so they see these values only if JMMContract
 * has already been initialized. The int constants in each query interface are cursor column
 * positions that must follow the order of the matching projection array.
 */
package com.pelrolor.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;

/**
 * 
 * Description : Contrat entre les DAO et la base de données
 *
 */
public class JMMContract extends KTRssPlayerContract {

	/**
	 * Static fields initialize in textual order, so this is still false when the static block
	 * below runs. Its log lines run only if this initializer is changed to true.
	 */
	public static boolean mDebugMode = false;
	public static String TAG = "MI:JMMContract";

	// URI and path
	public static String JMM_CONTENT_AUTHORITY = "com.pelrolor.provider.jmmprovider";
	/**
	 * Each of these segments is used at the top level, as in comments or images. PATH_COMMENTS,
	 * PATH_IMAGES and PATH_TYPE also follow an item id, as in items/{id}/comments.
	 */
	public static final String PATH_COMMENTS = "comments";
	public static final String PATH_IMAGES = "images";
	public static final String PATH_TYPE = "type";
	public static final String PATH_ITEM_WITH_IMAGES = "items_with_images";

	static {
		CONTENT_AUTHORITY = "com.pelrolor.provider.jmmprovider";
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		VENDOR_NAME = "vnd.jmm";
		
		if(mDebugMode) {
			Log.d(TAG, "VENDOR_NAME=["+VENDOR_NAME+"]");
			Log.d(TAG, "Feeds.CONTENT_TYPE=["+Feeds.CONTENT_TYPE+"]");
			Log.d(TAG, "Feeds.CONTENT_ITEM_TYPE=["+Feeds.CONTENT_ITEM_TYPE+"]");
		}
		
		JMM_CONTENT_AUTHORITY = "com.pelrolor.provider.jmmprovider";
	}

	/**
	 * The medias column that MEDIAS_IMAGE_TYPE_RESTRICTION compares with the item's
	 * jmm_type_article column.
	 */
	public interface JMMMediaColumns {
		/** Type article */
		String JMM_TYPE_ARTICLE = "jmm_media_type_article";
	}

	/**
	 * These columns are appended to the inherited items table by the create statement in
	 * JMMDatabase's static block.
	 */
	public interface JMMItemColumns {
		/** Enclosure */
		String ENCLOSURE = "enclosure";
		/** Nombre de commentaires */
		String JMM_COMMENTS = "jmm_comments";
		/** Note de l'article */
		String JMM_NOTE = "jmm_note";
		/** Type de contenu */
		String JMM_TYPE_ARTICLE = "jmm_type_article";
		/** Nombre d'images */
		String JMM_NB_IMAGE = "jmm_nb_image";
		/** Nombre de vues */
		String JMM_VUES = "jmm_vues";
		/** Cartouche */
		String JMM_CARTOUCHE = "jmm_cartouche";
		/** Image */
		String JMM_IMAGE = "jmm_image";
	}

	/**
	 * Columns of the images table. IMAGE_ITEM_ID holds the item_id of the item that owns the
	 * image.
	 */
	public interface ImageColumns {
		String IMAGE_ITEM_ID = "image_item_id";
		String IMAGE_URL = "image_url";
		String IMAGE_TYPE = "type";
	}

	/**
	 * Columns of the comments table. ITEM_ID links a comment to items.item_id, and COMMENT_ID is
	 * what comment URIs carry.
	 */
	public interface CommentColumns {
		String COMMENT_ID = "comment_id";
		String AUTHOR = "author";
		String DATE = "date";
		String DESCRIPTION = "description";
		String REACTION = "reaction";
		String PLATFORM_ID = "platform_id";
		String ITEM_ID = "item_id";
	}

	// Classes pour URI
	public static class JMMItems extends Items implements JMMItemColumns {

		/**
		 * Top-level items_with_images collection. The provider answers it by joining items with
		 * feeds_items and images.
		 */
		public static final Uri ITEMS_WITH_IMAGES_URI = getBaseContentUri().buildUpon().appendPath(PATH_ITEM_WITH_IMAGES).build();

		public static Uri buildTypeItemUri(String item_id, String type) {
			return CONTENT_URI.buildUpon().appendPath(item_id).appendPath(PATH_TYPE).appendPath(type).build();
		}

		public static Uri buildCommentsDirUri(String item_id) {
			return CONTENT_URI.buildUpon().appendPath(item_id).appendPath(PATH_COMMENTS).build();
		}

		public static Uri buildImagesDirUri(String item_id) {
			return CONTENT_URI.buildUpon().appendPath(item_id).appendPath(PATH_IMAGES).build();
		}

		public static Uri buildItemWithImageUri(String item_id) {
			return ITEMS_WITH_IMAGES_URI.buildUpon().appendPath(item_id).build();
		}

		/**
		 * Segment 3 is the type value, so items/42/type/1 gives "1". A URI with fewer than four
		 * segments throws IndexOutOfBoundsException.
		 */
		public static String getType(Uri uri) {
			return uri.getPathSegments().get(3);
		}
	}

	/** Classes Columns pour BDD */
	public static class Images implements ImageColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".image";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME + ".image";

		/** Default "ORDER BY" clause. */
		public static final String DEFAULT_SORT = JMMDatabase.JMMTables.IMAGES + "." + Images.IMAGE_ITEM_ID + " ASC";

		/** Build {@link Images} {@link Uri}. */
		public static Uri buildImageUri(String imageId) {
			return CONTENT_URI.buildUpon().appendPath(imageId).build();
		}

		/** Read image ID from image detail {@link Uri}. */
		public static String getImageId(Uri imageUri) {
			// Segment 1 of images/{id}, so images/7 gives "7". The provider filters this value
			// against image_item_id, not _id.
			return imageUri.getPathSegments().get(1);
		}
	}

	public static class Comments implements CommentColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMMENTS).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".comment";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME + ".comment";
		/** Default "ORDER BY" clause. */
		public static final String DEFAULT_SORT = JMMDatabase.JMMTables.COMMENTS + "." + Comments._ID + " ASC";

		/** Build {@link Comments} {@link Uri}. */
		public static Uri buildCommentUri(String commentId) {
			return CONTENT_URI.buildUpon().appendPath(commentId).build();
		}

		/** Read comment ID from comment detail {@link Uri}. */
		public static String getId(Uri commentUri) {
			// Segment 1 of comments/{id}, so comments/55 gives "55". The provider matches this
			// value against comment_id.
			return commentUri.getPathSegments().get(1);
		}
	}

	// Queries

	public interface ImagesQuery {
		String[] PROJECTION = { ImageColumns.IMAGE_ITEM_ID, ImageColumns.IMAGE_TYPE, ImageColumns.IMAGE_URL, };

		/**
		 * Positions in PROJECTION above, so PROJECTION and these constants must be reordered
		 * together.
		 */
		int IMAGE_ITEM_ID = 0;
		int IMAGE_TYPE = 1;
		int IMAGE_URL = 2;
	}

	public interface CommentsQuery {
		String[] PROJECTION = { CommentColumns.COMMENT_ID, CommentColumns.AUTHOR, CommentColumns.DATE, CommentColumns.DESCRIPTION,
				CommentColumns.REACTION, CommentColumns.PLATFORM_ID, CommentColumns.ITEM_ID };

		int COMMENT_ID = 0;
		int AUTHOR = 1;
		int DATE = 2;
		int DESCRIPTION = 3;
		int REACTION = 4;
		int PLATFORM_ID = 5;
		int ITEM_ID = 6;

		/**
		 * The limit clause rides on the sort string and ends up after ORDER BY date DESC. These
		 * two keep the newest three or ten comments.
		 */
		String ORDER_BY_COMMENT_DATE_DESC_FIRST_THREE = CommentColumns.DATE + " DESC limit 0,3";
		String ORDER_BY_COMMENT_DATE_DESC_FIRST_TEN = CommentColumns.DATE + " DESC limit 0,10";
		String ORDER_BY_COMMENT_DATE_DESC = CommentColumns.DATE + " DESC";
	}

	public interface FeedItemsQuery {
		/**
		 * Selects items linked to feed 0 in feeds_items. The next constant does the same for feed
		 * 1.
		 */
		String WHERE_TYPE_ARTICLE_EQUALS_LIST = "items.item_id IN ( SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = 0)";
		String WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL = "items.item_id IN ( SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = 1)";

		String ORDER_BY_ITEM_DATE_DESC = "date DESC";

		/**
		 * The caller appends a row count, so appending 20 gives "date DESC LIMIT 0,20".
		 */
		String ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X = "date DESC LIMIT 0,";

		/**
		 * Sorts rows of feed 1 before rows of feed 0, and then each group by newest date.
		 */
		String ORDER_BY_TYPE_ARTICLE_DESC_ITEM_DATE_DESC = "feeds_items.feed_id DESC, date DESC";

		/** Les index ci-dessous suivent l'ordre de PROJECTION_ALL */
		String[] PROJECTION_ALL = { "items._id", "feeds_items.item_id", "title",
				"article_preview", "author", "category", "guid", "content_encoded", "link", "comments", "date",
				JMMItemColumns.JMM_COMMENTS, // 11
				JMMItemColumns.JMM_NOTE, // 12
				JMMItemColumns.JMM_TYPE_ARTICLE, // 13
				JMMItemColumns.JMM_NB_IMAGE, // 14
				ImageColumns.IMAGE_URL, // 15
				JMMItemColumns.JMM_VUES, // 16
				JMMItemColumns.JMM_CARTOUCHE, // 17
				JMMItemColumns.JMM_IMAGE // 18
		};

		/**
		 * Positions in PROJECTION_ALL. IMAGE_URL (15) comes from the images table, so this
		 * projection only fits a selection that joins images, such as items_with_images.
		 */
		int _ID = 0;
		int ITEM_ID = 1;
		int ITEM_TITLE = 2;
		int ITEM_ARTICLE_PREVIEW = 3;
		int ITEM_AUTHOR = 4;
		int ITEM_CATEGORY = 5;
		int ITEM_GUID = 6;
		int ITEM_CONTENT_ENCODED = 7;
		int ITEM_LINK = 8;
		int ITEM_COMMENTS = 9;
		int ITEM_DATE = 10;
		int ITEM_JMM_COMMENTS = 11;
		int ITEM_NOTE = 12;
		int ITEM_TYPE_ARTICLE = 13;
		int ITEM_JMM_NB_IMAGE = 14;
		int IMAGE_URL = 15;
		int ITEM_JMM_VUES = 16;
		int ITEM_JMM_CARTOUCHE = 17;
		int ITEM_JMM_IMAGE = 18;

		/**
		 * The alias names the cursor column plain "item_id" instead of the qualified expression.
		 */
		String[] PROJECTION_LIST_PAGER = { "items._id", "feeds_items.item_id AS item_id", "title" };

		String[] PROJECTION_CONTENT_ENCODED = { "content_encoded" };
	}
}
