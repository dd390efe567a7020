package com.cyvivik.feedget.rssplayer.model;

import android.content.ContentValues;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase.FeedsItems;

/**
 * One row of the feeds_items link table, which ties one feed to one item.
 */
public class KTFeedItem
{
    private int mId;
    private int mIdFeed;
    private int mIdItem;

    public KTFeedItem(int anIdFeed, int anIdItem)
    {
       // mId is not set here and stays 0 until setmId is called.
       mIdFeed = anIdFeed;
       mIdItem = anIdItem;
    }
    
    public ContentValues toContentValues() {
        // mId is not written, so the database assigns the row's _ID when it is inserted.
        ContentValues values = new ContentValues();
        // The item id is written as an int, but the feeds_items item_id column is CHAR(128).
        values.put(FeedsItems.FEED_ID, mIdFeed);
        values.put(FeedsItems.ITEM_ID, mIdItem);
        return values;
    }
    
    /**
     * Gets the mId
     * @return the mId.
     */
    public int getmId()
    {
        return this.mId;
    }

    /**
     * Sets the mId.
     * @param mId the mId to set.
     */
    public void setmId(int mId)
    {
        this.mId = mId;
    }

    /**
     * Gets the mIdFeed
     * @return the mIdFeed.
     */
    public int getmIdFeed()
    {
        return this.mIdFeed;
    }

    /**
     * Sets the mIdFeed.
     * @param mIdFeed the mIdFeed to set.
     */
    public void setmIdFeed(int mIdFeed)
    {
        this.mIdFeed = mIdFeed;
    }

    /**
     * Gets the mIdItem
     * @return the mIdItem.
     */
    public int getmIdItem()
    {
        return this.mIdItem;
    }

    /**
     * Sets the mIdItem.
     * @param mIdItem the mIdItem to set.
     */
    public void setmIdItem(int mIdItem)
    {
        this.mIdItem = mIdItem;
    }
}
