/*
 * Checked exception subtype carrying no message or cause, since only the implicit no-argument
 * constructor exists.
 */
package com.cyvivik.feedget.rssreader.errors;

public class KTRssReaderNoDataException extends KTRssReaderException{

}
