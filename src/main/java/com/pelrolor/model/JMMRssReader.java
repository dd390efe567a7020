/*
 * Plugs the jmm-aware handler into the base RSS reader: the constructor passes the input source
 * straight to the base class, and parserHandler supplies a JMMRssHandler so the extra jmm elements
 * are read.
 */
package com.pelrolor.model;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JMMRssReader extends KTRssReader {

  // --------------------------------------------------
  // Class Methods
  // --------------------------------------------------
  public JMMRssReader(InputSource urlRssFeed) throws KTRssReaderBadParameterException, ParserConfigurationException, SAXException {
    super(urlRssFeed);
  }

  // --------------------------------------------------
  // Instance Methods
  // --------------------------------------------------
  /*
   * (non-Javadoc)
   * 
   * @see com.cyvivik.feedget.rssreader.KTRssReader#parserHandler()
   */
  @Override
  protected KTRssHandler parserHandler() {
    // Each call builds a new handler, so no handler's image or video state is shared between
    // calls.
    return new JMMRssHandler();
  }

}
