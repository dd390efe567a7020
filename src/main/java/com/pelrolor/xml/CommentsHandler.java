package com.pelrolor.xml;

import android.content.ContentValues;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each comment element into one ContentValues and collects them in document
 * order; read the result with getComments after parsing.
 */
public class CommentsHandler extends DefaultHandler {

	private static final String TAG = "MI:CommentsHandler";

	public static final String TAG_ID = "id", TAG_AUTHOR = "author", TAG_DATE = "date",
			TAG_DESCRIPTION = "description", TAG_REACTION = "reaction", TAG_ID_PLATFORM = "idPlatform",
			TAG_COMMENT = "comment";
	private boolean mDebugMode = false;

	/**
	 * English locale so day and month names parse whatever the device locale is; the pattern has
	 * no zone, so the device default zone applies.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	boolean mIsId, mIsAuthor, mIsDate, mIsDescription, mIsReaction, mIsIdPlatform, mIsRC;

	/** This will be used to append all the text that we encounter */
	private final StringBuilder sb = new StringBuilder();

	// Array to store all the data.
	private final ArrayList<ContentValues> mComments = new ArrayList<ContentValues>();
	/**
	 * Stays null until the first comment element starts; a field element before that makes the put
	 * calls in endElement throw NullPointerException.
	 */
	private ContentValues currentCV = null;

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

		// Starting a comment does not clear sb; each field element clears it on its own start, so
		// only the text inside that field is kept.
		if (localName.equals(TAG_COMMENT)) {
			currentCV = new ContentValues();

		} else if (localName.equals(TAG_ID)) {
			mIsId = true;
			sb.setLength(0);

		} else if (localName.equals(TAG_AUTHOR)) {
			mIsAuthor = true;
			sb.setLength(0);

		} else if (localName.equals(TAG_DATE)) {
			mIsDate = true;
			sb.setLength(0);

		} else if (localName.equals(TAG_DESCRIPTION)) {
			mIsDescription = true;
			sb.setLength(0);

		} else if (localName.equals(TAG_REACTION)) {
			mIsReaction = true;
			sb.setLength(0);

		} else if (localName.equals(TAG_ID_PLATFORM)) {
			mIsIdPlatform = true;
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

		if (localName.equals(TAG_COMMENT)) {
			// Store comment collected in comments array.
			mComments.add(currentCV);

		} else if (localName.equals(TAG_ID)) {
			// An empty or non-numeric id throws NumberFormatException, which is not caught here
			// and ends the parse.
			currentCV.put("comment_id", Integer.parseInt(sb.toString()));
			mIsId = false;

		} else if (localName.equals(TAG_AUTHOR)) {
			currentCV.put("author", sb.toString());
			mIsAuthor = false;

		} else if (localName.equals(TAG_DATE)) {
			try {
				final String strToParse = sb.toString();
				Date parsedDate = null;

				// Locking on the shared formatter keeps parse from running in parallel, since
				// SimpleDateFormat holds mutable state.
				synchronized (dateFormat) {
					parsedDate = dateFormat.parse(strToParse);
				}

				if (mDebugMode) {
					Log.d(TAG, parsedDate.toString());
				}

				// Stored as epoch milliseconds; a date that fails to parse leaves the "date" key
				// absent from this comment instead of failing the parse.
				currentCV.put("date", parsedDate.getTime());

			} catch (final ParseException e) {
				if (mDebugMode) {
					Log.d(TAG, "ERROR: Cannot parse \"" + sb.toString() + "\"");
				}

			}
			mIsDate = false;

		} else if (localName.equals(TAG_DESCRIPTION)) {
			currentCV.put("description", sb.toString());
			mIsDescription = false;

		} else if (localName.equals(TAG_REACTION)) {
			currentCV.put("reaction", sb.toString());
			mIsReaction = false;

		} else if (localName.equals(TAG_ID_PLATFORM)) {
			currentCV.put("platform_id", Integer.parseInt(sb.toString()));
			mIsIdPlatform = false;
		}
	}

	/**
	 * Receive notification of character data. length The number of characters to read from the array.
	 */
	@Override
	public void characters(final char ch[], final int start, final int length) {
		// SAX may deliver one text node in several chunks, so text is appended here and only read
		// at the end tag.
		sb.append(ch, start, length);
		if (mDebugMode) {
			Log.d(TAG, "sb=[" + sb.toString() + "]");
		}
	}

	/**
	 * Returns the live list, not a copy, so later parses with the same handler add to what callers
	 * hold.
	 */
	public ArrayList<ContentValues> getComments() {
		return mComments;
	}
}
