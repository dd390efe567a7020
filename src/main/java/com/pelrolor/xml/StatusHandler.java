package com.pelrolor.xml;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the status code and token from a response; the last element of each name wins.
 */
public class StatusHandler extends DefaultHandler {

	private static final String TAG = "MI:StatusHandler";

	public static final String TAG_STATUS = "status", TAG_TOKEN = "token";

	private int mStatus;
	private String mToken;
	private boolean mDebugMode = false;

	boolean mIsStatus;
	boolean mIsToken;
	boolean mIsRC;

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

		if (mDebugMode) {
			Log.e(TAG, "start tag=" + localName);
		}

		if (localName.equals(TAG_STATUS)) {
			sb.setLength(0);

		} else if (localName.equals(TAG_TOKEN)) {
			sb.setLength(0);

		}

	}

	/**
	 * Receive notification of the end of an element. This can't be null. Throws An exception is thrown when an error
	 * occur
	 */
	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {

		if (mDebugMode) {
			Log.e(TAG, "end tag=" + localName);
		}

		if (localName.equals(TAG_STATUS)) {
			// Unlike the other handlers, a non-numeric or empty status is not caught and ends the
			// parse with NumberFormatException.
			mStatus = Integer.parseInt(sb.toString());

		} else if (localName.equals(TAG_TOKEN)) {
			// Stays null when the document has no token element.
			mToken = sb.toString();
		}
	}

	/**
	 * Receive notification of character data. length The number of characters to read from the array.
	 */
	@Override
	public void characters(final char ch[], final int start, final int length) {
		sb.append(ch, start, length);
		if (mDebugMode) {
			Log.d(TAG, "sb=[" + sb.toString() + "]");
		}
	}

	// Accesors
	public int getStatus() {
		return mStatus;
	}

	public String getToken() {
		return mToken;
	}

}
