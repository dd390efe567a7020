package com.pelrolor.xml;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a single id, comments count and note; every number that fails to parse is logged and
 * replaced by 0 instead of stopping the parse.
 */
public class InfoArticleHandler extends DefaultHandler {

	private static final String TAG = "MI:InfoArticleHandler";
	public static final String TAG_ID = "id", TAG_COMMENTS = "comments", TAG_NOTE = "note";

	private int mId;
	private int mComments;
	private float mNote;

	/** This will be used to append all the text that we encounter */
	private final StringBuilder sb = new StringBuilder();

	/**
	 * Receive notification of the beginning of an element. This can't be null. It can be empty if the element has no
	 * attributes. Throws An exception is thrown when an error occur
	 */
	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		if (localName.equals(TAG_ID)) {
			// Clearing on each start tag keeps text from earlier elements out of the value read at
			// the matching end tag.
			sb.setLength(0);

		} else if (localName.equals(TAG_COMMENTS)) {
			sb.setLength(0);

		} else if (localName.equals(TAG_NOTE)) {
			sb.setLength(0);
		}

	}

	/**
	 * Receive notification of the end of an element. This can't be null. Throws An exception is thrown when an error
	 * occur
	 */
	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {

		if (localName.equals(TAG_ID)) {
			try {
				mId = Integer.parseInt(sb.toString());
			} catch (final NumberFormatException e) {
				Log.e(TAG, "Error id number is not a number=[" + sb.toString() + "]");
				mId = 0;
			}

		} else if (localName.equals(TAG_COMMENTS)) {
			try {
				// An empty comments element yields 0 without logging an error.
				mComments = sb.toString().length() == 0 ? 0 : Integer.parseInt(sb.toString());
			} catch (final NumberFormatException e) {
				Log.e(TAG, "Error comment number is not a number=[" + sb.toString() + "]");
				mComments = 0;
			}

		} else if (localName.equals(TAG_NOTE)) {
			try {
				// An empty note also throws NumberFormatException and so ends as 0.
				mNote = Float.valueOf(sb.toString());
			} catch (final NumberFormatException e) {
				Log.e(TAG, "Error note number is not a number=[" + sb.toString() + "]");
				mNote = 0;
			}
		}
	}

	/**
	 * Receive notification of character data. length The number of characters to read from the array.
	 */
	@Override
	public void characters(final char ch[], final int start, final int length) {
		// Text can arrive in several chunks per element, so it is accumulated.
		sb.append(ch, start, length);
	}

	// Accessors
	public int getId() {
		return mId;
	}

	public int getComments() {
		return mComments;
	}

	public float getNote() {
		return mNote;
	}

}
