package com.cyvivik.feedget.rssplayer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase.Tables;

public class KTRssPlayerContract
{
    /**
     * Constant CONTENT_AUTHORITY - The content authority for the RSSPlayer provider
     */
    public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.rssplayer.provider.ktrssplayerprovider";

    /**
     * Constant BASE_CONTENT_URI - The Content URI, intent actions use this URI to communicate
     * with the Content Provider
     */
    protected static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * This is used as the subtype prefix in every MIME type, for example
     * "vnd.android.cursor.dir/vnd.rssplayer.feed".
     */
    protected static String VENDOR_NAME = "vnd.rssplayer";

    protected // Paths
    final static String PATH_FEEDS = "feeds";
    
    protected final static String PATH_ITEMS = "items";
    
    protected final static String PATH_MEDIAS = "medias";
    
    protected final static String PATH_SOURCES = "sources";

    protected static Uri getBaseContentUri()
    {
        return BASE_CONTENT_URI;
    }
    
    /**
     * Feed Class, representing Feed's Table data structure
     */
    public interface FeedColumns
    {
        /**
         * feed_id is separate from the BaseColumns _ID primary key.
         */
        final static String FEED_ID = "feed_id";
        final static String FEED_NAME = "name";
        final static String FEED_URL = "url";
        final static String FEED_TITLE = "title";
        /**
         * "order" is an SQL keyword; the CREATE statement quotes it, and queries must quote it
         * too.
         */
        final static String FEED_ORDER = "order";
        final static String FEED_LAST_BUILD_DATE = "last_build_date";
        final static String FEED_LAST_UPDATE = "last_update";
    }
    
    /**
     * Items Class, representing Item's Table data structure
     */
    public interface ItemColumns
    {
        final static String ITEM_ID = "item_id";
        final static String ITEM_TITLE = "title";
        final static String ITEM_ARTICLE_PREVIEW = "article_preview";
        final static String ITEM_AUTHOR = "author";
        final static String ITEM_CATEGORY = "category";
        final static String ITEM_GUID = "guid";
        final static String ITEM_CONTENT_ENCODED = "content_encoded";
        final static String ITEM_LINK = "link";
        final static String ITEM_COMMENTS = "comments";
        final static String ITEM_DATE = "date";
    }
    
    /**
     * Medias Class, representing Medias's Table data structure
     */
    public interface MediaColumns
    {
        final static String MEDIA_ITEM_ID = "media_item_id";
        final static String MEDIA_URL = "media_url";
        final static String MEDIA_LENGTH = "length";
        final static String MEDIA_TYPE = "type";
        final static String MEDIA_FORMAT = "format";
    }
    
    /**
     * Sources Class, representing Sources's Table data structure
     */
    public interface SourceColumns
    {
        final static String SOURCE_ID = "source_id";
        final static String SOURCE_NAME = "name";
        final static String SOURCE_URL = "source_url";
    }
    
    /**
     * Feeds Class, representing Feeds 's Table data structure
     */
    public static class Feeds implements FeedColumns, BaseColumns
    {
        /** Contract DEFAULT_SORT */
        public final static String DEFAULT_SORT = Tables.FEEDS + "."
            + Feeds._ID + " ASC";
        
        /** Default URI */
        public static final Uri CONTENT_URI = getBaseContentUri().buildUpon()
            .appendPath(PATH_FEEDS).build();
        
        /** MIME type for lists of feeds. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + VENDOR_NAME + ".feed";
        
        /** MIME type for a feed */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + VENDOR_NAME + ".feed";

        /**
         * Reference to a Feed Row from it's ID
         * 
         * @param feedId
         */
        public static Uri buildFeedUri(String feedId)
        {
            return CONTENT_URI.buildUpon().appendPath(feedId).build();
        }

        /**
         * Reference to the items of a Feed from the Feed ID
         * 
         * @param feedId
         */
        public static Uri buildItemDirUri(String feedId)
        {
            return CONTENT_URI.buildUpon().appendPath(feedId).appendPath(PATH_ITEMS).build();
        }

        /**
         * Reference to a specific Item of a Feed
         * 
         * @param feedId
         * @param itemId
         */
        public static Uri buildFeedItemUri(String feedId, String itemId)
        {
            // This gives feeds/{feedId}/items/{itemId}, the shape getItemId reads from.
            return CONTENT_URI.buildUpon().appendPath(feedId).appendPath(PATH_ITEMS).appendPath(itemId)
                    .build();
        }

        /**
         * Return feed id from URI
         * 
         * @param feedUri
         */
        public static String getFeedId(Uri feedUri)
        {
            // Segment 0 is "feeds", so index 1 is the feed id. This throws on a URI with fewer
            // segments.
            return feedUri.getPathSegments().get(1);
        }

        /**
         * Return Item id from URI
         * 
         * @param itemUri
         */
        public static String getItemId(Uri itemUri)
        {
            // Index 3 depends on the feeds/{id}/items/{itemId} layout; a shorter URI throws
            // IndexOutOfBoundsException.
            return itemUri.getPathSegments().get(3);
        }
    }
    
    /**
     * Items Class, representing Items's Table data structure
     */
    public static class Items implements ItemColumns, BaseColumns
    {
        /** Contract DEFAULT_SORT */
        public final static String DEFAULT_SORT = Tables.ITEMS + "."
            + Items._ID + " ASC";
        
        /** Default URI */
        public static final Uri CONTENT_URI = getBaseContentUri().buildUpon()
            .appendPath(PATH_ITEMS).build();
        
        /** MIME type for lists of items. */
        public static String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + VENDOR_NAME + ".item";
        
        /** MIME type for a item */
        public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + VENDOR_NAME + ".item";

        /** Constant SOURCE_ID - source id column of an item */
        public final static String SOURCE_ID = SourceColumns.SOURCE_ID;
        
        /**
         * Reference to a Items Row from it's ID
         * 
         * @param itemId
         */
        public static Uri buildItemUri(String itemId)
        {
            // This builds the same URI as buildItemBaseIdUri.
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        /**
         * Reference to a specific Base Item
         * 
         * @param itemId
         */
        public static Uri buildItemBaseIdUri(String itemId)
        {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        /**
         * Reference to the Feeds related to an Item
         * 
         * @param itemId
         */
        public static Uri buildFeedsDirUri(String itemId)
        {
            // This gives items/{itemId}/feeds.
            return CONTENT_URI.buildUpon().appendPath(itemId).appendPath(PATH_FEEDS).build();
        }

        /**
         * Return item id from URI
         * 
         * @param itemUri
         */
        public static String getId(Uri itemUri)
        {
            // Segment 0 is "items", so index 1 is the item id.
            return itemUri.getPathSegments().get(1);
        }
    }
    
    /**
     * Medias Class, representing Medias's Table data structure
     */
    public static class Medias implements MediaColumns, BaseColumns
    {
        /** Contract DEFAULT_SORT */
        public final static String DEFAULT_SORT = Tables.MEDIAS + "."
            + Medias._ID + " ASC";
        
        /**
         * Contract PARAM_MEDIA_URL - It's the param for the external media
         * URI, it's used to updated the MEDIA_URL column (link to external
         * media), QueryParameter.
         */
        public final static String PARAM_MEDIA_URL = "mediaURL";
        
        /** Default URI */
        public static final Uri CONTENT_URI = getBaseContentUri().buildUpon()
            .appendPath(PATH_MEDIAS).build();
        
        /** MIME type for lists of medias. */
        public static String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + VENDOR_NAME + ".media";
        
        /** MIME type for a media */
        public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + VENDOR_NAME + ".media";

        /**
         * Reference to a Medias Row from it's ID
         * 
         * @param mediaId
         */
        public static Uri buildMediaUri(String mediaId)
        {
            return CONTENT_URI.buildUpon().appendPath(mediaId).build();
        }

        /**
         * Reference to a media and it's info (external URL)
         * 
         * @param mediaId
         * @param mediaUrl
         */
        public static Uri buildMediaUri(String mediaId, String mediaUrl)
        {
            // The external URL travels as the mediaURL query parameter, which Uri.Builder encodes.
            return CONTENT_URI.buildUpon().appendPath(mediaId)
                .appendQueryParameter(PARAM_MEDIA_URL, mediaUrl).build();
        }

        /**
         * Return media id from URI
         * 
         * @param mediaUri
         */
        public static String getMediaId(Uri mediaUri)
        {
            // Query parameters are not path segments, so the id is found at index 1 whether or not
            // a mediaURL is attached.
            return mediaUri.getPathSegments().get(1);
        }
        
        /**
         * Return media Url from URI
         * 
         * @param mediaUri
         */
        public static String getMediaURL(Uri mediaUri)
        {
            // Returns null when the URI has no mediaURL parameter.
            return mediaUri.getQueryParameter(PARAM_MEDIA_URL);
        }
    }
    
    /**
     * Sources Class, representing Sources's Table data structure
     */
    public static class Sources implements SourceColumns, BaseColumns
    {
        /** Contract DEFAULT_SORT */
        public final static String DEFAULT_SORT = Tables.MEDIAS + "."
            + Medias._ID + " ASC";
        
        /** Default URI */
        public static final Uri CONTENT_URI = getBaseContentUri().buildUpon()
            .appendPath(PATH_SOURCES).build();
        
        /** MIME type for lists of sources. */
        public static String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + VENDOR_NAME + ".source";
        
        /** MIME type for a source */
        public static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
            + VENDOR_NAME + ".source";

        /**
         * Reference to a Source Row from it's ID
         * 
         * @param sourceId
         */
        public static Uri buildSourceUri(String sourceId)
        {
            return CONTENT_URI.buildUpon().appendPath(sourceId).build();
        }

        /**
         * Return source id from URI
         * 
         * @param sourceUri
         */
        public static String getSourceId(Uri sourceUri)
        {
            // Segment 0 is "sources", so index 1 is the source id.
            return sourceUri.getPathSegments().get(1);
        }
    }
}
