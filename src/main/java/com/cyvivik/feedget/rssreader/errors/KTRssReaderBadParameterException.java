/*
 * Checked exception subtype that adds nothing, so callers tell it apart from siblings only by its
 * class.
 */
package com.cyvivik.feedget.rssreader.errors;

public class KTRssReaderBadParameterException extends KTRssReaderException{

}
