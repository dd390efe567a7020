package com.cyvivik.feedget.rssreader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one channel descriptor and a list of items. The channel, item and image
 * flags decide which object receives each closing element's text.
 */
public class KTRssHandler extends DefaultHandler {

	private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
	private static final String TAG = "KT:KTRssHandler";
	private static final String TAG_PUB_DATE = "pubDate";
	private static final String TAG_LINK = "link";
	private static final String TAG_LAST_BUILD_DATE = "lastBuildDate";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_TITLE = "title";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_CHANNEL = "channel";
	private static final String TAG_URL = "url";
	private static final String TAG_ITEM = "item";
	private static final String TAG_LENGTH = "length";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_ENCLOSURE = "enclosure"; 
	private static final String TAG_TYPE = "type"; 
	private static final String TAG_GUID = "guid"; 
	private static final String TAG_CONTENT_ENCODED = "content:encoded"; 
	private static final String TAG_LANGUAGE = "language"; 
	private static final String TAG_AUTHOR = "author";
	private static final String TAG_CATEGORY = "category";
	
	private KTRssChannelDescriptor currentChannelDescriptor;
	private KTRssItem currentItem;
	
	private boolean currentItemIsChannel;
	private boolean currentItemIsArticle;
	private boolean currentItemIsImage;
	
	private boolean mDebugMode = false;
	
	/**
	 * Holds the text of the current element. SAX may deliver it in several chunks, so handled
	 * start tags clear it and end tags read and then clear it.
	 */
	private StringBuilder currentString = new StringBuilder();
	private List<KTRssItem> readAllArray = new ArrayList<KTRssItem>();
	/**
	 * The English locale keeps names such as "Mon" and "Jan" parseable on any device. Every use of
	 * this formatter is synchronized below.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
	
	private AsyncTask<InputSource, Object, Object> parserAsyncTask = null;

	public List<KTRssItem> getReadAllArray() {
		return readAllArray;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (qName.equals(TAG_CHANNEL)){
			this.currentChannelDescriptor = new KTRssChannelDescriptor();		
			this.currentItemIsChannel = true;
		} else if (qName.equals(TAG_ITEM)){
			this.currentItem = rssObject(); 
			this.currentItemIsArticle = true;
		} else if (qName.equals(TAG_IMAGE)){
			// An image element outside a channel is ignored, so its title and url fall through to
			// the item or channel branches.
			if (this.currentItemIsChannel){
				this.currentChannelDescriptor.setImage(new KTRssImage());
				this.currentItemIsImage = true;
			}
		} else if (qName.equals(TAG_TITLE)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_SOURCE)){
			// Expects to be inside an item: the source is attached to the current item.
			this.currentItem.setSource(new KTRssSourceItem());
			String urlValue = atts.getValue(TAG_URL);
			if (urlValue != null) {
				this.currentItem.getSource().setUrl(urlValue);
			} else {
				if (this.mDebugMode)
					Log.i(TAG, "Missing attribute url in source element");
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_DESCRIPTION)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LAST_BUILD_DATE)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LINK)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_URL)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_PUB_DATE)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_GUID)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_CONTENT_ENCODED)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LANGUAGE)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_AUTHOR)){
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_CATEGORY)){
			this.currentString.setLength(0);
		}else if (qName.equals(TAG_ENCLOSURE)) {
			KTRssMediaItem enclosure = new KTRssMediaItem();
			String urlValue = atts.getValue(TAG_URL);
			if (urlValue != null) {
				enclosure.setUrl(urlValue);
			} else {
				if (this.mDebugMode)
					Log.i(TAG, "Missing attribute url in source element");
			}
			
			String lengthValue = atts.getValue(TAG_LENGTH);
			if (lengthValue != null) {
				try {
					// A length that is not an integer is logged and left unset.
					Integer mediaLen = new Integer(lengthValue);
					enclosure.setLength(mediaLen);
				} catch (NumberFormatException e) {
					if (this.mDebugMode)
						Log.e(TAG, "Bad format attribute length in source element", e);
				}
			} else {
				if (this.mDebugMode)
					Log.i(TAG, "Missing attribute length in source element");
			}
			
			String types = atts.getValue(TAG_TYPE);
			if (types != null) {
				// Splits a MIME type on '/': "audio/mpeg" gives type "audio" and format "mpeg". At
				// most two parts are read and anything after them is dropped.
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
				splitter.setString(types);
				for (int i = 0; 
						splitter.iterator().hasNext() && i < 2; 
						i++) {
					if (i == 0)
						enclosure.setType(splitter.iterator().next());
					else if (i == 1)
						enclosure.setFormat(splitter.iterator().next());
				}
			} else {
				if (this.mDebugMode)
					Log.i(TAG, "Missing attribute type in source element");
			}
			
			this.currentItem.setMedia(enclosure);
			
		} else if (this.currentItemIsArticle) {
			// Subclass hook. The buffer is cleared only when the hook reports that it consumed the
			// element.
			if (this.processUnhandledStartElementInItem(this.currentItem,namespaceURI,qName,qName,atts)){
				this.currentString.setLength(0);
			}
		}

	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (qName.equals(TAG_CHANNEL)){
			if (this.currentItemIsChannel){
				if (this.parserAsyncTask != null){
					((KTRssParserAsyncTask)this.parserAsyncTask).itemAvailable(this.currentChannelDescriptor);	
				}
				this.currentItemIsChannel = false;
			}
		} else if (qName.equals(TAG_ITEM)){
			if (this.currentItemIsArticle){
				if (this.parserAsyncTask != null){
					((KTRssParserAsyncTask)this.parserAsyncTask).itemAvailable(this.currentItem);
				}
				// Items are collected even in async mode, because this list becomes the task's
				// final result.
				if (this.readAllArray != null){
					this.readAllArray.add(this.currentItem);
				}
				this.currentItemIsArticle = false;
				// Cleared so the next item starts from a fresh object from rssObject().
				this.currentItem = null;
				
			}
		} else if (qName.equals(TAG_SOURCE)){
			this.currentItem.getSource().setName(this.currentString.toString());
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_IMAGE)){
			if (this.currentItemIsImage){
				this.currentItemIsImage = false;
			}
		} else if (qName.equals(TAG_URL)){
			if (this.currentItemIsImage){
				this.currentChannelDescriptor.getImage().setUrl(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_GUID)){
			if (this.currentItemIsArticle){
				this.currentItem.setGuid(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_CONTENT_ENCODED)){
			if (this.currentItemIsArticle){
				this.currentItem.setContentEncoded(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LANGUAGE)){
			// A language outside any item belongs to the channel.
			if (!this.currentItemIsArticle)
				this.currentChannelDescriptor.setLanguage(this.currentString.toString());
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_AUTHOR)){
			if (this.currentItemIsArticle){
				this.currentItem.setAuthor(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_CATEGORY)){
			// Only the first category is kept: "News" followed by "Sport" leaves "News".
			if (this.currentItemIsArticle && TextUtils.isEmpty(this.currentItem.getCategory())){
				this.currentItem.setCategory(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_TITLE)){
			// The image is checked first, so a title inside the channel's image does not overwrite
			// the channel's title.
			if (this.currentItemIsImage){
				this.currentChannelDescriptor.getImage().setTitle(this.currentString.toString());
			} else if(this.currentItemIsArticle){
				this.currentItem.setTitle(this.currentString.toString());
			} else {
				if (this.currentItemIsChannel){
					this.currentChannelDescriptor.setTitle(this.currentString.toString());
				}
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_DESCRIPTION)){
			// Here the article is checked first, unlike the title branch above.
			if(this.currentItemIsArticle){
				this.currentItem.setArticlePreview(this.currentString.toString());
			} else if (this.currentItemIsImage){
				this.currentChannelDescriptor.getImage().setDescription(this.currentString.toString());
			} else {
				if (this.currentItemIsChannel){
					this.currentChannelDescriptor.setDescription(this.currentString.toString());
				}
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LAST_BUILD_DATE)){
			if (this.currentItemIsChannel){
				try {
					String strToParse = this.currentString.toString();
					Date parsed;
					synchronized (this.format) {
						// SimpleDateFormat is not thread safe, so every access to it is locked
						parsed = this.format.parse(strToParse);
					}
					if (mDebugMode)
						Log.d(TAG, parsed.toString());
					// Text that does not parse leaves the build date unset; the failure is logged
					// only in debug mode.
					this.currentChannelDescriptor.setLastBuildDate(parsed);
				} catch (ParseException e) {
					if (mDebugMode)
						Log.d(TAG, "ERROR: Cannot parse \"" + this.currentString.toString() + "\"");
				}
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_LINK)) {
			if (this.currentItemIsArticle){
				this.currentItem.setLink(this.currentString.toString());
			} else if(this.currentItemIsImage){
				this.currentChannelDescriptor.getImage().setLink(this.currentString.toString());
			} else if(this.currentItemIsChannel){
				this.currentChannelDescriptor.setWebSiteLink(this.currentString.toString());
			}
			this.currentString.setLength(0);
		} else if (qName.equals(TAG_PUB_DATE)) {
			if (this.currentItemIsArticle){
				try {
					String strToParse = this.currentString.toString();
					Date parsed;
					synchronized (this.format) {
						// SimpleDateFormat is not thread safe, so every access to it is locked
						parsed = this.format.parse(strToParse);
					}
					if (mDebugMode)
						Log.d(TAG, parsed.toString());
					this.currentItem.setDate(parsed);
				} catch (ParseException e) {
					if (mDebugMode)
						Log.d(TAG, "ERROR: Cannot parse \"" + this.currentString.toString() + "\"");
				}
			}
			this.currentString.setLength(0);
		} else {
			if (this.currentItemIsArticle)
				this.processUnhandledEndElementInItem(this.currentItem, this.currentString.toString(), namespaceURI, localName, qName);
			this.currentString.setLength(0);
		}

	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appends each chunk; the text is complete only at the matching end tag.
		this.currentString.append(new String(ch, start, length));
	}
	
	/**
	 * This method should be called by any user of this class if it's to be parsed asynchronously using the {@link KTRssParserAsyncTask}.
	 * Otherwise leave it as is (value is null).
	 * 
	 * @param param new value of {@link KTRssParserAsyncTask} that is used to parse asynchronously the stream
	 */
	public void setAsyncTask(AsyncTask<InputSource, Object, Object> param){
		this.parserAsyncTask = param;
	}
	
	/**
	 * Override this function if you also want to handle the unhandled element in the item tag in the startElement() of your childClass.
	 * This method is called each time a new Element is raised by the parser. It's useful when you 
	 * have extended this class in order to parse additional tags in the item element of your rss.
	 * 
	 * @param currentItem current item
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param atts
	 * 
	 * @return if you consume the event you should tell with the return value.
	 */
	protected boolean processUnhandledStartElementInItem(KTRssItem currentItem,String uri, String localName , String qName, Attributes atts){
		// The default consumes nothing, so the buffer is not cleared for unknown tags.
		return false;
	}
	
	/**
	 * Override this function if you also want to handle the unhandled element in the item tag in the endElement() of your childClass. 
	 * This method is called each time an 'end' Element is raised by the parser. It's useful when you 
	 * have extended this class in order to parse additional tags in the item element of your rss.
	 * 
	 * @param currentItem current item
	 * @param currentString the value string content 
	 * @param uri uri string representing the tag defined in the xml namespace
	 * @param localName name of the tag without the namespace prefix
	 * @param qName full name of the tag
	 */
	protected void processUnhandledEndElementInItem(KTRssItem currentItem,String currentString, String uri, String localName , String qName ){
		
	}
	
	/**
	 * Override this function if you don't use the base class KTRssItem in the readAllArray and for all items found 
	 * @return a new item to be filled by the parser
	 */
	protected KTRssItem rssObject(){
		// Subclasses return their own item type here. Each call must return a new object, because
		// finished items are kept in the list.
		return new KTRssItem();
	}
	
	public void setDebugMode(boolean debugMode){
		this.mDebugMode = debugMode;
	}
	
}
