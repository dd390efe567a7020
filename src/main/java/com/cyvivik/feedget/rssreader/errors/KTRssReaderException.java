/*
 * Abstract checked base, so callers can catch every subclass at once, and it cannot be thrown
 * itself.
 */
package com.cyvivik.feedget.rssreader.errors;

public abstract class KTRssReaderException extends Exception{

}
