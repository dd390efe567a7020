/*
 * Creates and upgrades the SQLite file behind the RSS player provider, which holds five tables:
 * feeds, items, medias, sources and the feeds_items link table. Feeds and items are tied only
 * through feeds_items, which pairs an integer feed_id with the text item_id that MyKTRssItem.getId
 * produces. Medias point back to items by that same text id. The Tables join strings combine these
 * tables for queries. initInstance must run before getInstance returns a helper, and an upgrade
 * that finds a version mismatch drops every table and rebuilds the schema.
 */
package com.cyvivik.feedget.rssplayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.FeedColumns;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.ItemColumns;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.MediaColumns;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.SourceColumns;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;

/**
 * KTRssPlayerDatabase Class
 * @description SQLite helper creating and upgrading the RSS player database
 */
public class KTRssPlayerDatabase extends SQLiteOpenHelper
{
    /**
     * Table names used by the CREATE and DROP statements below and by the contract's DEFAULT_SORT
     * strings, so renaming one changes both the schema and the queries that sort on it.
     */
    public interface Tables
    {
        // Base Table
        final static String FEEDS = "feeds";
        final static String ITEMS = "items";
        final static String MEDIAS = "medias";
        final static String SOURCES = "sources";
        final static String FEEDS_ITEMS = "feeds_items";
        // Joins
        final static String FEEDS_ITEMS_JOIN_ITEMS_JOIN_MEDIA = Tables.FEEDS_ITEMS + " LEFT OUTER JOIN " + Tables.ITEMS + " ON " + Tables.FEEDS_ITEMS + "." + FeedsItems.ITEM_ID+"="+Tables.ITEMS + "." + ItemColumns.ITEM_ID + " LEFT  JOIN " + Tables.MEDIAS + " ON " + Tables.ITEMS + "." + ItemColumns.ITEM_ID + "=" + Tables.MEDIAS + "." +MediaColumns.MEDIA_ITEM_ID;
        /**
         * Keeps every feeds_items row even when no items row shares its item_id, then adds media
         * columns, which are null for an item without media; an item with two media rows yields
         * two result rows. SQLite treats LEFT JOIN and LEFT OUTER JOIN alike, so this string
         * returns the same rows as the one above.
         */
        final static String FEEDS_ITEMS_LEFT_JOIN_ITEMS = Tables.FEEDS_ITEMS + " LEFT JOIN " + Tables.ITEMS + " ON " + Tables.FEEDS_ITEMS + "." + FeedsItems.ITEM_ID+"="+Tables.ITEMS + "." + ItemColumns.ITEM_ID + " LEFT  JOIN " + Tables.MEDIAS + " ON " + Tables.ITEMS + "." + ItemColumns.ITEM_ID + "=" + Tables.MEDIAS + "." +MediaColumns.MEDIA_ITEM_ID;
        /**
         * Lists every item with its media: one row per matching media, or a single row with null
         * media columns when none match.
         */
        final static String ITEMS_JOIN_MEDIAS_SOURCES = Tables.ITEMS +
                "  LEFT OUTER JOIN " + Tables.MEDIAS + " ON " + Tables.ITEMS + "." + ItemColumns.ITEM_ID + "=" + Tables.MEDIAS + "." +MediaColumns.MEDIA_ITEM_ID;
        
    }
    
    /**
     * Columns of the feeds_items link table, written by KTFeedItem.toContentValues. Both names
     * equal FeedColumns.FEED_ID and ItemColumns.ITEM_ID, so a joined query must prefix them with a
     * table name, as the join strings do.
     */
    public interface FeedsItems
    {
        final static String FEED_ID = "feed_id";
        final static String ITEM_ID = "item_id";
    }

    protected final static String SQL_COMA = ";";
    protected final static String SQL_DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    /** Constant TAG - Tag for this class */
    protected static String TAG = "KTRssReaderDatabase";
    protected static String DATABASE_NAME = "rss_player.db";
    /**
     * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when its
     * stored version is lower than this. Raising it, say from 2 to 3, wipes all stored feeds and
     * items on the next open.
     */
    protected static int DATABASE_VERSION = 2;
    /**
     * The date column is INTEGER because MyKTRssItem.toContentValues stores epoch milliseconds
     * there. Title and item_id are NOT NULL, so SQLite rejects an insert whose title is null.
     */
    protected static String SQL_CREATE_TABLE_ITEM = "CREATE TABLE " + Tables.ITEMS 
            + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL, '" + ItemColumns.ITEM_ID + "' CHAR(128) NOT NULL, '" 
            + ItemColumns.ITEM_TITLE + "' CHAR(256) NOT NULL, '" 
            + ItemColumns.ITEM_ARTICLE_PREVIEW + "' CHAR(256), '" 
            + ItemColumns.ITEM_AUTHOR + "' CHAR(256), '" 
            + ItemColumns.ITEM_CATEGORY + "' CHAR(256), '" 
            + ItemColumns.ITEM_GUID + "' CHAR(256), '" 
            + ItemColumns.ITEM_CONTENT_ENCODED + "' CHAR(256), '" 
            + ItemColumns.ITEM_LINK + "' CHAR(256), '" 
            + ItemColumns.ITEM_COMMENTS + "' CHAR(256), '" 
            + ItemColumns.ITEM_DATE + "' INTEGER, '"
            + SourceColumns.SOURCE_ID + "' INTEGER);";
    
    // Unterminated column list, further columns are appended by the caller
    protected static String SQL_CREATE_TABLE_ITEM_UPGRADABLE = "CREATE TABLE " + Tables.ITEMS 
        + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL, '" + ItemColumns.ITEM_ID + "' CHAR(128) NOT NULL, '" 
        + ItemColumns.ITEM_TITLE + "' CHAR(256) NOT NULL, '" 
        + ItemColumns.ITEM_ARTICLE_PREVIEW + "' CHAR(256), '" 
        + ItemColumns.ITEM_AUTHOR + "' CHAR(256), '" 
        + ItemColumns.ITEM_CATEGORY + "' CHAR(256), '" 
        + ItemColumns.ITEM_GUID + "' CHAR(256), '" 
        + ItemColumns.ITEM_CONTENT_ENCODED + "' CHAR(256), '" 
        + ItemColumns.ITEM_LINK + "' CHAR(256), '" 
        + ItemColumns.ITEM_COMMENTS + "' CHAR(256), '" 
        + ItemColumns.ITEM_DATE + "' CHAR(256), '"
        + SourceColumns.SOURCE_ID + "' INTEGER, ";
        
    /**
     * media_item_id holds the same text id as items.item_id; the schema declares no foreign key,
     * so the link exists only through the join strings in Tables.
     */
    protected static String SQL_CREATE_TABLE_MEDIA = "CREATE TABLE " + Tables.MEDIAS 
            + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL" 
            + ", '" + MediaColumns.MEDIA_ITEM_ID + "' CHAR(128) " 
            + ", '" + MediaColumns.MEDIA_URL + "' CHAR(256)" 
            + ", '" + MediaColumns.MEDIA_LENGTH + "' INTEGER" 
            + ", '" + MediaColumns.MEDIA_TYPE + "' CHAR(256)" 
            + ", '" + MediaColumns.MEDIA_FORMAT + "' CHAR(256));";
    
    // Unterminated column list, further columns are appended by the caller
    protected static String SQL_CREATE_TABLE_MEDIA_UPGRADABLE = "CREATE TABLE " + Tables.MEDIAS + " ( '" 
            + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL" 
            + ", '" + MediaColumns.MEDIA_ITEM_ID + "' CHAR(128) " 
            + ", '" + MediaColumns.MEDIA_URL + "' CHAR(256)" 
            + ", '" + MediaColumns.MEDIA_LENGTH + "' INTEGER" 
            + ", '" + MediaColumns.MEDIA_TYPE + "' CHAR(256)" 
            + ", '" + MediaColumns.MEDIA_FORMAT + "' CHAR(256), ";
    
    /**
     * Shared helper set by initInstance; it stays null until that call, and each later call
     * replaces it with a new helper.
     */
    private static KTRssPlayerDatabase mInstance;
    
    /** For debug purpose */
    public static boolean mDebugMode;
    
    // By default take the KTSyncService debug value
    static
    {
        // Copied once when the class loads, so later changes to the sync service's flag are not
        // seen here, though callers can still set this public field directly.
        mDebugMode = KTSyncService.getDebugMode();
    }
    
    //==========================================
    // Work with and instance
    //==========================================
    
    public static KTRssPlayerDatabase initInstance(Context context)
    {
        mInstance = new KTRssPlayerDatabase(context);
        return mInstance;
    }
    
    /**
    * Returns the instance created by initInstance, or null.
    */
    public static KTRssPlayerDatabase getInstance()
    {
        return mInstance;
    }
    
    public KTRssPlayerDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Lets a subclass open a different file name or schema version while reusing the same onCreate
     * and onUpgrade logic.
     */
    protected KTRssPlayerDatabase(Context context, String databaseName, int databaseVersion)
    {
        super(context, databaseName, null, databaseVersion);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only for a new file. It creates feeds, items, feeds_items, medias and sources in
        // that order; none declares a foreign key, so the order carries no dependency.
        if (mDebugMode) Log.d(TAG, "onCreate");
        // Create feeds table
        database.execSQL("CREATE TABLE " + Tables.FEEDS 
                + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL" 
                + ", '" + FeedColumns.FEED_ID + "' INTEGER " 
                + ", '" + FeedColumns.FEED_NAME + "' CHAR(64) "
                + ", '" + FeedColumns.FEED_URL + "' CHAR(64) NOT NULL"
                + ", '" + FeedColumns.FEED_TITLE + "' CHAR(64) " 
                + ", '" + FeedColumns.FEED_LAST_BUILD_DATE + "' CHAR(32) "
                + ", '" + FeedColumns.FEED_LAST_UPDATE + "' CHAR(32) "
                + ", '" + FeedColumns.FEED_ORDER + "' INTEGER);");
        
        // Items
        database.execSQL(SQL_CREATE_TABLE_ITEM);
        
        // FeedsItems
        database.execSQL("CREATE TABLE " + Tables.FEEDS_ITEMS 
                + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL" 
                + ", '" + FeedsItems.FEED_ID + "' INTEGER NOT NULL" 
                + ", '" + FeedsItems.ITEM_ID + "' CHAR(128) NOT NULL);");
        
        // Medias
        database.execSQL(SQL_CREATE_TABLE_MEDIA);
        
        // sources
        database.execSQL("CREATE TABLE " + Tables.SOURCES 
                + " ( '" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL" 
                + ", '" + SourceColumns.SOURCE_ID + "' INTEGER " 
                + ", '" + SourceColumns.SOURCE_URL + "' CHAR(256)" 
                + ", '" + SourceColumns.SOURCE_NAME + "' CHAR(256));");
        
    }
    
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int j)
    {
        if (mDebugMode) Log.d(TAG, "onUpgrade()-Database version : i="+i+"-j="+j);
        // When SQLiteOpenHelper calls this method, db.getVersion() still returns the old version
        // i, so a real upgrade takes the drop-and-rebuild branch. The first branch runs only if
        // the stored version already equals j.
        if (db.getVersion() == j)
        {
            Log.w(TAG, "Database version is the last");
        }
        else
        {
            Log.w(TAG, "Database version is old, need to upgrade");
            // Delete old values
            db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.FEEDS + SQL_COMA);
            // DROP TABLE IF EXISTS lets the rebuild go on even if an older schema lacked one of
            // these tables. All rows are discarded, and onCreate then recreates every table empty.
            db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.ITEMS + SQL_COMA);
            db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.FEEDS_ITEMS + SQL_COMA);
            db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.MEDIAS + SQL_COMA);
            db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.SOURCES + SQL_COMA);
            
            // Recreate the database
            this.onCreate(db);
        }
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        
        if (mDebugMode) Log.d(TAG, "onOpen()-Database version : " + db.getVersion());
        
        if (mDebugMode) Log.d(TAG, "Clean database for tests");

    }
}
