/*
 * Reads an RSS feed from a SAX input source using the KTRssReader base class. It overrides the
 * parser handler with MyKTRssHandler, so parsed entries come back as MyKTRssItem objects that can
 * be turned into ContentValues rows.
 */
package com.cyvivik.feedget.rssplayer.model;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Custom RSS Reader
 * Add the XML Parser Handler and use a custom Item.
 */
public class MyKTRssReader extends KTRssReader
{
    public MyKTRssReader(InputSource inputSource)
        throws KTRssReaderBadParameterException, ParserConfigurationException, SAXException
    {
        super(inputSource);
    }

    @Override
    protected KTRssHandler parserHandler()
    {
        return new MyKTRssHandler();
    }
}
