/*
 * Checked exception subtype with no fields or constructors beyond the default ones, identified
 * only by type.
 */
package com.cyvivik.feedget.rssreader.errors;

public class KTRssReaderDataCorruptedException extends KTRssReaderException{

}
