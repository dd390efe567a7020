package com.cyvivik.feedget.rssplayer.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.ItemColumns;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssreader.KTRssItem;

import java.util.Date;

public class MyKTRssItem extends KTRssItem
{
    /** Constant TAG - Tag for this class */
    public final static String TAG = "MyKTRssItem";

    /** For debug purpose */
    public static boolean mDebugMode;
    
    private static final long serialVersionUID = 8554396918607776668L;
    
    //By default take the KTSyncService debug value
    static {
        // This is read once, when the class loads, so changing KTSyncService's mode later has no
        // effect here.
        mDebugMode = KTSyncService.getDebugMode();
    }
    
    /**
     * Builds the values of this item for the items table,
     * each key matching a column of that table.
     */
    public ContentValues toContentValues() 
    {
        ContentValues values = new ContentValues();
        
        // This uses the derived id from getId, not the raw guid.
        values.put(ItemColumns.ITEM_ID, this.getId());
        
        // Items
        // 'id', 'title', 'article_preview', 'author', 'category', 'content_encoded', 
        //       'guid', 'comments', 'link', 'date'
        values.put(ItemColumns.ITEM_TITLE, this.getTitle());
        values.put(ItemColumns.ITEM_ARTICLE_PREVIEW, this.getArticlePreview());
        values.put(ItemColumns.ITEM_AUTHOR, this.getAuthor());
        values.put(ItemColumns.ITEM_CATEGORY, this.getCategory());
        values.put(ItemColumns.ITEM_CONTENT_ENCODED, this.getContentEncoded());
        values.put(ItemColumns.ITEM_GUID, this.getGuid());
        // The comments value is stored as its string form; when it is null the column is set to
        // NULL.
        values.put(ItemColumns.ITEM_COMMENTS, (this.getComments() != null ? this.getComments().toString() : null));
        values.put(ItemColumns.ITEM_LINK, (this.getLink() != null ? this.getLink().toExternalForm() : null));
        
        final Date itemDate = this.getDate();
        // When there is no date the column is left out of the values entirely, not written as
        // NULL.
        if (itemDate != null)
        {
            // The date is stored as epoch milliseconds to match the INTEGER date column.
            values.put(ItemColumns.ITEM_DATE, itemDate.getTime());
        }

        return values;
    }
    
    /**
     * Take the Guid of the item as its ID if it exists, else the hash of the link and if
     * the link is null or empty the hash of the title
     */
    public String getId()
    {
        // A non-empty guid wins over everything else. After that comes the decimal hashCode of the
        // link string, for example "-1234567". Last is the title's hash, or the article preview's
        // hash when the title is null. Hash-based ids can collide.
        return (!TextUtils.isEmpty(this.getGuid())) ? (this.getGuid()) : 
                        ( (this.getLink() != null && !TextUtils.isEmpty(this.getLink().toString())) ? (String.valueOf(this.getLink().toString().hashCode())) : 
                            (String.valueOf(String.valueOf(this.getTitle() != null ? this.getTitle() : this.getArticlePreview()).hashCode())) );
    }
}
