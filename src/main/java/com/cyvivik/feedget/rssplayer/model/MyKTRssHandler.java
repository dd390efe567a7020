package com.cyvivik.feedget.rssplayer.model;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssItem;

/**
 * Custom Parser Handler, I employ it to overwrite the default KTRssItem with MyKTRssItem
 */
public class MyKTRssHandler extends KTRssHandler
{
    @Override
    protected KTRssItem rssObject()
    {
        // Each parsed item is built as a MyKTRssItem, which lets callers call toContentValues on
        // it.
        return new MyKTRssItem();
    }
}
