/*
 * Holds the SQL text for inserting feeds, items, feed-item links, medias and sources, and for
 * updating a feed's last_update and a whole item row, each with positional ? parameters. Nested
 * interfaces give the 1-based bind index of each parameter in the matching string. A caller
 * compiles a SQLiteStatement from one of the get...Statement strings and passes it to the matching
 * insert or update method, which clears the bindings, binds only keys present with non-null
 * values, and executes. Because clearBindings resets every parameter to NULL, any key left out of
 * the ContentValues is written as NULL.
 */
package com.cyvivik.feedget.rssplayer.helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

/**
 * Class helper to insert or update some values in the DB...
 */
public class KTStatementHelper
{
    protected final String FEED_INSERT;

    //region FEED
    protected interface FEED_PROJ
    {
        /**
         * Bind indexes follow the column order of FEED_INSERT: feed_id is the first ? and "order"
         * the seventh, so changing that column list requires renumbering here.
         */
        int FEED_ID = 1;
        int FEED_NAME = 2;
        int FEED_URL = 3;
        int FEED_TITLE = 4;
        int FEED_LAST_BUILD_DATE = 5;
        int FEED_LAST_UPDATE = 6;
        int FEED_ORDER = 7;
    }

    protected final String FEED_UPDATE_LAST_UPDATE;

    /**
     * In the UPDATE statement the SET value comes first and the WHERE feed_id comes second.
     */
    protected interface FEED_UPDATE_LAST_UPDATE_PROJ
    {
        int FEED_LAST_UPDATE = 1;
        int BASE_ID = 2;
    }

    //endregion

    //region ITEM

    protected final String ITEM_INSERT;

    /**
     * Bind positions for the ten columns of ITEM_INSERT, from item_id first to date tenth.
     */
    protected interface ITEM_PROJ
    {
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
    }

    protected final String ITEM_UPDATE;

    /**
     * Extending ITEM_PROJ keeps the SET positions 1 to 10 identical to the insert positions, so
     * bindInsertItem can fill the update; the WHERE _id parameter is the eleventh ?.
     */
    protected interface ITEM_UPDATE_PROJ extends ITEM_PROJ {
        int BASE_ID = 11;
    }

    //endregion

    //region FEEDS_ITEMS

    protected final String FEEDS_ITEMS_INSERT;

    protected interface FEEDS_ITEMS_PROJ {
        int FEED_ID = 1;
        int ITEM_ID = 2;
    }

    //endregion

    //region MEDIAS

    protected final String MEDIAS_INSERT;

    protected interface MEDIAS_PROJ
    {
        int MEDIA_URL = 1;
        int MEDIA_LENGTH = 2;
        int MEDIA_TYPE = 3;
        int MEDIA_FORMAT = 4;
        int MEDIA_ITEM_ID = 5;
    }

    //endregion

    //region SOURCES

    protected final String SOURCES_INSERT;

    protected interface SOURCES_PROJ
    {
        int SOURCE_ID = 1;
        int SOURCE_URL = 2;
        int SOURCE_NAME = 3;
    }

    //endregion

    public KTStatementHelper() {
        //region FEED
        FEED_INSERT = "INSERT INTO feeds(feed_id,name,url,title,last_build_date,last_update,\"order\") " +
                      "VALUES (?,?,?,?,?,?,?);";

        FEED_UPDATE_LAST_UPDATE = "UPDATE feeds " +
                                  "SET last_update = ? " +
                                  "WHERE feed_id = ?;";
        //endregion

        //region ITEM

        ITEM_INSERT = "INSERT INTO items(item_id,title,article_preview,author,category,guid,content_encoded,link,comments,date) " +
                      "VALUES (?,?,?,?,?,?,?,?,?,?);";

        // baseId is compared with _id, not item_id, and item_id itself is among the ten columns
        // rewritten.
        ITEM_UPDATE = "UPDATE items " +
                      "SET item_id = ?,title = ?,article_preview = ?,author = ?,category = ?,guid = ?,content_encoded = ?,link = ?,comments = ?,date = ? " +
                      "WHERE _id = ?;";

        //endregion

        //region FEEDS_ITEMS

        FEEDS_ITEMS_INSERT = "INSERT INTO feeds_items(feed_id,item_id) " +
                             "VALUES (?,?);";

        //endregion

        //region MEDIAS

        MEDIAS_INSERT = "INSERT INTO medias(media_url,length,type,format,media_item_id) " +
                        "VALUES (?,?,?,?,?);";

        //endregion

        //region SOURCES

        SOURCES_INSERT = "INSERT INTO sources(source_id,source_url,name) " +
                         "VALUES (?,?,?);";

        //endregion
    }

    /**
     * Return Insert statement for feed
     * @return statement
     */
    public String getFeedInsertStatement()
    {
        // The positions in FEED_PROJ hold only for a statement compiled from this string.
        return FEED_INSERT;
    }

    /**
     * Return Update statement for feed
     * @return statement
     */
    public String getFeedUpdateLastUpdateStatement()
    {
        return FEED_UPDATE_LAST_UPDATE;
    }

    /**
     * insert Feed in DB
     * @param stat SQLiteStatement
     * @param values ContentValues
     */
    public void insertFeed(SQLiteStatement stat, ContentValues values)
    {
        // Clearing first means values bound for an earlier row on the same statement do not carry
        // into this one; unbound parameters become NULL.
        stat.clearBindings();
        bindInsertFeed(stat, values);
        // execute returns nothing and throws an SQLException if SQLite rejects the statement.
        stat.execute();
    }

    protected void bindInsertFeed(SQLiteStatement stat, ContentValues values)
    {
        // getAsInteger converts numbers and numeric strings; for a value it cannot convert it
        // returns null, and unboxing that into bindLong throws NullPointerException, so these keys
        // must hold integer-like values.
        if (containsValidKey(values, "feed_id"))
            stat.bindLong(FEED_PROJ.FEED_ID, values.getAsInteger("feed_id"));
        if (containsValidKey(values, "name"))
            stat.bindString(FEED_PROJ.FEED_NAME, values.getAsString("name"));
        if (containsValidKey(values, "url"))
            stat.bindString(FEED_PROJ.FEED_URL, values.getAsString("url"));
        if (containsValidKey(values, "title"))
            stat.bindString(FEED_PROJ.FEED_TITLE, values.getAsString("title"));
        // The date columns are bound as text from whatever object is stored: a Long 42 is written
        // as "42", and a String as itself.
        if (containsValidKey(values, "last_build_date"))
            stat.bindString(FEED_PROJ.FEED_LAST_BUILD_DATE, String.valueOf(values.get("last_build_date")));
        if (containsValidKey(values, "last_update"))
            stat.bindString(FEED_PROJ.FEED_LAST_UPDATE, String.valueOf(values.get("last_update")));
        if (containsValidKey(values, "order"))
            stat.bindLong(FEED_PROJ.FEED_ORDER, values.getAsInteger("order"));

    }

    /**
     * update last_update in DB
     * @param stat SQLiteStatement
     * @param values ContentValues
     * @param baseId int
     */
    public void updateFeedLastBuildDate(SQLiteStatement stat, ContentValues values, int baseId)
    {
        // If values lacks last_update, the SET parameter stays NULL after clearBindings and the
        // feed's last_update is set to NULL.
        stat.clearBindings();
        bindUpdateFeedLastBuildDate(stat, values, baseId);
        stat.execute();
    }

    /**
     * This binds only last_update, despite the method name. baseId is always bound, so the WHERE
     * clause always matches one feed_id.
     */
    protected void bindUpdateFeedLastBuildDate(SQLiteStatement stat, ContentValues values, int baseId)
    {
        stat.bindLong(FEED_UPDATE_LAST_UPDATE_PROJ.BASE_ID, baseId);
        if (containsValidKey(values, "last_update"))
            stat.bindString(FEED_UPDATE_LAST_UPDATE_PROJ.FEED_LAST_UPDATE, String.valueOf(values.get("last_update")));
    }

    /**
     * Return insert statement for item
     * @return String
     */
    public String getItemInsertStatement()
    {
        return ITEM_INSERT;
    }

    /**
     * Return update statement for item
     * @return string
     */
    public String getItemUpdateStatement()
    {
        // Compile ITEM_UPDATE for updateItem; a statement from ITEM_INSERT has only ten
        // parameters, so binding index 11 would fail.
        return ITEM_UPDATE;
    }

    /**
     * Insert item in DB
     * @param stat SQLiteStatement
     * @param values ContentValues
     */
    public void insertItem(SQLiteStatement stat, ContentValues values)
    {
        stat.clearBindings();
        bindInsertItem(stat, values);
        stat.execute();
    }

    protected void bindInsertItem(SQLiteStatement stat, ContentValues values)
    {
        if (containsValidKey(values, "item_id"))
            stat.bindLong(ITEM_PROJ.ITEM_ID, values.getAsInteger("item_id"));
        if (containsValidKey(values, "title"))
            stat.bindString(ITEM_PROJ.ITEM_TITLE, values.getAsString("title"));
        if (containsValidKey(values, "article_preview"))
            stat.bindString(ITEM_PROJ.ITEM_ARTICLE_PREVIEW, values.getAsString("article_preview"));
        if (containsValidKey(values, "author"))
            stat.bindString(ITEM_PROJ.ITEM_AUTHOR, values.getAsString("author"));
        if (containsValidKey(values, "category"))
            stat.bindString(ITEM_PROJ.ITEM_CATEGORY, values.getAsString("category"));
        if (containsValidKey(values, "guid"))
            stat.bindString(ITEM_PROJ.ITEM_GUID, values.getAsString("guid"));
        if (containsValidKey(values, "content_encoded"))
            stat.bindString(ITEM_PROJ.ITEM_CONTENT_ENCODED, values.getAsString("content_encoded"));
        if (containsValidKey(values, "link"))
            stat.bindString(ITEM_PROJ.ITEM_LINK, values.getAsString("link"));
        if (containsValidKey(values, "comments"))
            stat.bindLong(ITEM_PROJ.ITEM_COMMENTS, values.getAsInteger("comments"));
        // date goes through getAsLong, so values above 2147483647 are kept whole rather than cut
        // to an int.
        if (containsValidKey(values, "date"))
            stat.bindLong(ITEM_PROJ.ITEM_DATE, values.getAsLong("date"));
    }

    /**
     * Update item in DB
     * @param stat SQLiteStatement
     * @param values ContentValues
     * @param baseId int
     */
    public void updateItem(SQLiteStatement stat, ContentValues values, int baseId)
    {
        // Keys absent from values set their column to NULL rather than leaving it unchanged, since
        // clearBindings resets every SET parameter.
        stat.clearBindings();
        bindUpdateItem(stat, values, baseId);
        stat.execute();
    }

    protected void bindUpdateItem(SQLiteStatement stat, ContentValues values, int baseId)
    {
        // bindInsertItem fills positions 1 to 10 per ITEM_UPDATE_PROJ, and baseId then fills 11.
        bindInsertItem(stat, values);
        stat.bindLong(ITEM_UPDATE_PROJ.BASE_ID, baseId);
    }

    /**
     * Return insert statement for feed-item
     * @return String
     */
    public String getFeedItemInsertStatement()
    {
        return FEEDS_ITEMS_INSERT;
    }

    /**
     * insertFeedItem
     * @param stat SQLiteStatement
     * @param values ContentValues
     */
    public void insertFeedItem(SQLiteStatement stat, ContentValues values)
    {
        stat.clearBindings();
        bindFeedItem(stat, values);
        stat.execute();
    }

    /**
     * insertFeedItem
     * @param stat SQLiteStatement
     * @param feedID int
     * @param itemID int
     */
    public void insertFeedItem(SQLiteStatement stat, int feedID, int itemID)
    {
        // This overload takes both ids directly and skips the ContentValues lookup.
        stat.clearBindings();
        bindFeedItem(stat, feedID, itemID);
        stat.execute();
    }

    protected void bindFeedItem(SQLiteStatement stat, ContentValues values)
    {
        // Both ids must be present and non-null; if either is missing nothing is bound, and the
        // link row is inserted with both columns NULL.
        if (containsValidKey(values, "feed_id") &&
            containsValidKey(values, "item_id"))
        bindFeedItem(stat, values.getAsInteger("feed_id"),
                     values.getAsInteger("item_id"));
    }

    protected void bindFeedItem(SQLiteStatement stat, int feedID, int itemID)
    {
        stat.bindLong(FEEDS_ITEMS_PROJ.FEED_ID, feedID);
        stat.bindLong(FEEDS_ITEMS_PROJ.ITEM_ID, itemID);
    }

    /**
     * return insert statement for medias
     * @return String
     */
    public String getMediasInsertStatement()
    {
        return MEDIAS_INSERT;
    }

    /**
     * InsertMedia in DB
     * @param stat SQLiteStatement
     * @param values ContentValues
     */
    public void insertMedia(SQLiteStatement stat, ContentValues values)
    {
        stat.clearBindings();
        bindMedia(stat, values);
        stat.execute();
    }

    protected void bindMedia(SQLiteStatement stat, ContentValues values)
    {
        if (containsValidKey(values, "media_url"))
            stat.bindString(MEDIAS_PROJ.MEDIA_URL, values.getAsString("media_url"));
        // length goes through getAsInteger, which takes intValue of a stored Long, so 3000000000
        // is bound as -1294967296.
        if (containsValidKey(values, "length"))
            stat.bindLong(MEDIAS_PROJ.MEDIA_LENGTH, values.getAsInteger("length"));
        if (containsValidKey(values, "type"))
            stat.bindString(MEDIAS_PROJ.MEDIA_TYPE, values.getAsString("type"));
        if (containsValidKey(values, "format"))
            stat.bindString(MEDIAS_PROJ.MEDIA_FORMAT, values.getAsString("format"));
        // media_item_id is bound as text with getAsString, so an Integer 7 is bound as the string
        // "7".
        if (containsValidKey(values, "media_item_id"))
            stat.bindString(MEDIAS_PROJ.MEDIA_ITEM_ID, values.getAsString("media_item_id"));
    }

    /**
     * Return insert statement for source
     * @return string
     */
    public String getSourcesInsertStatement()
    {
        return SOURCES_INSERT;
    }

    /**
     * insert sources in db
     * @param stat SQLiteStatement
     * @param values ContentValues
     */
    public void insertSources(SQLiteStatement stat, ContentValues values)
    {
        stat.clearBindings();
        bindSources(stat, values);
        stat.execute();
    }

    /**
     * Every parameter of SOURCES_INSERT is optional here; with an empty ContentValues, a row of
     * three NULLs is inserted.
     */
    protected void bindSources(SQLiteStatement stat, ContentValues values)
    {
        if (containsValidKey(values, "source_id"))
            stat.bindLong(SOURCES_PROJ.SOURCE_ID, values.getAsInteger("source_id"));
        if (containsValidKey(values, "source_url"))
            stat.bindString(SOURCES_PROJ.SOURCE_URL, values.getAsString("source_url"));
        if (containsValidKey(values, "name"))
            stat.bindString(SOURCES_PROJ.SOURCE_NAME, values.getAsString("name"));
    }

    /**
     * A key mapped to null counts as absent, so its parameter keeps the NULL from clearBindings
     * instead of reaching bindString, which throws IllegalArgumentException on null.
     */
    protected boolean containsValidKey(ContentValues values, final String KEY)
    {
        return values.containsKey(KEY) && values.get(KEY) != null;
    }
}
