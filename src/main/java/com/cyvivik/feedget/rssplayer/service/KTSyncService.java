package com.cyvivik.feedget.rssplayer.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.rssplayer.helper.KTStatementHelper;
import com.cyvivik.feedget.rssplayer.model.KTFeed;
import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssplayer.model.MyKTRssReader;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Feeds;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Items;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerProvider;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;
import com.cyvivik.feedget.rssplayer.util.StringUtils;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Asynchronous task to synchronize RSS feeds and their content. 
 * Treatment is based on an IntentService that can be set with a list of Feed to
 * synchronize.
 *
 */
public class KTSyncService extends IntentService implements KTIComponentInfos{
	
	/************************************************
	 * 
	 * Communication system with the calling context
	 * 
	 ************************************************/
	
    /**
     * The public extra name that MUST BE used to be able to pass RESULT RECEIVER to this Intent service
     */
    public static final String EXTRA_STATUS_RECEIVER = "com.cyvivik.rssplayer.service.extra.STATUS_RECEIVER";
    
    /**
     * The public extra name that MUST BE used to be able to pass XML FILE RESOURCE ID to this Intent service
     */
    public static final String EXTRA_XML_FILE_RESOURCE_ID = "com.cyvivik.rssplayer.service.extra.XML_FILE_RESOURCE_ID";
    
    /**
     * The public extra name that MUST BE used to be able to pass FEED ID to this Intent service
     */
    public static final String EXTRA_FEED_ID = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_ID";
    
    /**
     * The public extra name that MUST BE used to be able to pass MODE to this Intent service
     */
    public static final String EXTRA_MODE = "com.cyvivik.rssplayer.service.extra.EXTRA_MODE";
    
    /**
     * The public extra name that MUST BE used to be able to pass BEGIN INDEX to this Intent service
     */
    public static final String EXTRA_FEED_LIST_BEGIN = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_BEGIN";
    
    /**
     * The public extra name that MUST BE used to be able to pass the wanted NB RESULTS to this Intent service
     */
    public static final String EXTRA_FEED_LIST_NB_RESULTS = "com.cyvivik.rssplayer.service.extra.EXTRA_FEED_LIST_NB_RESULTS";
    
    /**
     * The public extra name that is returned to the RECEIVER with the number of elements REQUESTED
     */
    public static final String EXTRA_NB_ELTS_REQUESTED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_REQUESTED_VALUE";
    
    /**
     * The public extra name that is returned to the RECEIVER with the number of elements DOWNLOADED
     */
    public static final String EXTRA_NB_ELTS_DOWNLOADED_VALUE = "com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_DOWNLOADED_VALUE";
    
    /** 
     * Flag to indicate the feed data version in the preferences
     */
    public static final String FEED_DATA_VERSION = "feed_data_version";
    
    /** 
     * Value of the feed data version to indicate the current feed data version is different from a previous one.
     */
    public static int FEED_VERSION = 1;
    
    /**
     * The RESPONSE Status value representing that the sync is started, not running yet
     */
    public static final int STATUS_RUNNING = 0x1;
	
    /**
     * The RESPONSE Status value representing sync is finished
     */
    public static final int STATUS_FINISHED = 0x3;
	
	 /**
     * The RESPONSE Status value representing sync is finished on feed element
     */
    public static final int STATUS_FEED_DOWNLOADED = 0x5;
    
    /**
     * The RESPONSE Status value representing sync is finished on feed list element
     */
    public static final int STATUS_FEED_LIST_DOWNLOADED = 0x4;
    
    /**
     * The RESPONSE Status value representing sync is finished on feed item element
     */
    public static final int STATUS_FEED_ITEM_DOWNLOADED = 0x8;
    
    /**
     * The RESPONSE Status value representing an error during sync
     */
    public static final int STATUS_ERROR = 0x2;
    
    /**
     * The RESPONSE Status value representing an error because of no connection
     */
    public static final int STATUS_NO_CONNECTION = 0x7;
    
	/**
	 * Mode to asks for a simple feed list update
	 */
	public static final int MODE_DEFAULT = 0;
	
	/**
	 * Mode to asks for a feed content update
	 */
	public static final int MODE_UPDATE_FEED_CONTENT = 1;

	/**
	 * Tag names used in the xml feed list resource
	 */
	private static final String TAG_NEWSLIST = "newslist";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_SOURCE_URL = "sourceURL";


	/************************************************
	 * 
	 * For understanding and configuration during tests
	 * 
	 ************************************************/
    
    /**
     * Debug mode to activate traces
     */
	protected static boolean mDebugMode = true;
	
    /**
     * Used to log purposes.
     */
    public static String TAG = KTSyncService.class.getSimpleName();
    
    /**
     * The Connection timeout for socket connection
     */
   private static final int CONNECTION_TIMEOUT = 15000;
   
   /**
    * The defalt socket timeout
    */
   private static final int SOCKET_TIMEOUT = 20000;
   
   /**
	 * Definition of the component version
	 */
	private static final String COMPONENT_VERSION = "1.0.2";

    /**
     * Default value for the beggining parameter request
     */
    protected static final int DEFAULT_BEGIN = 0;
   
    /**
     * Default value for the nb results parameter request
     */
    protected static final int DEFAULT_NB_RESULTS = 30;
	

	/************************************************
	 * 
	 * Components
	 * 
	 ************************************************/
    
    /**
     * Used to be able to send information to the Activity which sends the intent
     */
    protected ResultReceiver mReceiver;
	
    /**
     * Used to check internet connectivity
     */
    private ConnectivityManager mConnectivityManager;
    
    /**
     * Actual feed container, avoiding multiple parsing of the xml
     */
    private final ArrayList<KTFeed> mFeedContainer = new ArrayList<KTFeed>();
    
    /**
     * Helper used to generate SQL statements
     */
    protected KTStatementHelper mStatementHelper;
	
    /**
	 * Definition of the SQLite Database open helper
	 */
	protected KTRssPlayerDatabase mOpenHelper;
	
	/**
     * Used to store intent extra
     */
    protected int mServiceMode;
    
    
	/************************************************
	 * 
	 * Properties
	 * 
	 ************************************************/
	
    /**
	 * Initialize any variable here
	 */
	public KTSyncService() {
		// The tag is passed as the worker thread name. IntentService handles queued intents one at
		// a time on that single thread, so the instance fields below are only touched from it.
		super(TAG);
		
		mStatementHelper = new KTStatementHelper();
		mOpenHelper = KTRssPlayerDatabase.getInstance();
	}
	

	/**
	 * MAIN METHOD
	 * Entry point of the service for treatment
	 * PRE : extra should contain :
	 * - EXTRA_STATUS_RECEIVER : the receiver
	 * - EXTRA_XML_FILE_RESOURCE_ID : the list of feed to sync
	 * - EXTRA_MODE : the mode to indicates the kind of treatment
	 */
	@Override
    protected void onHandleIntent(final Intent anIntent) {
    	if (mDebugMode) Log.d(TAG, "onHandleIntent()");

    	// init requiered objects
    	mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// retrieve the receiver
    	mReceiver = anIntent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
    	
    	// notify activity 
    	if (mReceiver != null) {
    		// The receiver sees STATUS_RUNNING before any checks. Every later status (error, no
    		// connection, per-feed, finished) follows it.
    		mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
    	}
    	
    	// retrieve mode
        mServiceMode = anIntent.getIntExtra(EXTRA_MODE, -1);

        
        
        // Without an active, available and connected network, only STATUS_NO_CONNECTION is sent
        // after STATUS_RUNNING. The method returns early, so STATUS_FINISHED is not sent for this
        // intent.
        if(checkConnectivity() == false) {
			Log.w(TAG, "sync aborded because of no connection");
			
			// notify activity 
			if (mReceiver != null) {
				mReceiver.send(STATUS_NO_CONNECTION, Bundle.EMPTY);
			}
			
	        stopSelf();
			return;
		}
		
    	switch (mServiceMode) {
			case MODE_DEFAULT: {
				
				if (mDebugMode) Log.d(TAG, "Treatment default");
				
				// in this mode, we get the first feed to the listed RSS flux
	            final int aBegin = anIntent.getIntExtra(EXTRA_FEED_LIST_BEGIN, DEFAULT_BEGIN);
	            final int aNbResult = anIntent.getIntExtra(EXTRA_FEED_LIST_NB_RESULTS, DEFAULT_NB_RESULTS);
	            if (mDebugMode) Log.d(TAG, "begin=["+aBegin+"]");
	            if (mDebugMode) Log.d(TAG, "nbResult=["+aNbResult+"]");
		    	final int xmlFileResourceId = anIntent.getIntExtra(EXTRA_XML_FILE_RESOURCE_ID, -1);
		    	if (xmlFileResourceId == -1) {
		    		// This is thrown after STATUS_RUNNING has already gone out, so the receiver
		    		// gets neither STATUS_ERROR nor STATUS_FINISHED for this intent.
		    		throw new IllegalArgumentException("xmlFileResourceId must be sent to the intent service");
		    	}
		    	// sync the feed list
		    	if(getRssFeedListFromDatabase(xmlFileResourceId, aBegin, aNbResult) == false) {
		    		Log.d(TAG, "sync Error");
					
					// notify activity in the right thread
					if (mReceiver != null)
	    			{
		    			mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
	    			}
		    	}
		    	break;
			}
    		
			case MODE_UPDATE_FEED_CONTENT: {
				
				if (mDebugMode) Log.d(TAG, "Treatment update feed content");
				
				// in this mode, we use the service to get feed content update
				// we need to send a feed id and the parsing begin and nb result value
				final int feedId = anIntent.getIntExtra(EXTRA_FEED_ID, -1);
				final int begin = anIntent.getIntExtra(EXTRA_FEED_LIST_BEGIN, DEFAULT_BEGIN);
				final int nbResult = anIntent.getIntExtra(EXTRA_FEED_LIST_NB_RESULTS, DEFAULT_NB_RESULTS);
		    	if (mDebugMode) Log.d(TAG, "feedId=["+feedId+"]");
		    	if (mDebugMode) Log.d(TAG, "begin=["+begin+"]");
		    	if (mDebugMode) Log.d(TAG, "nbResult=["+nbResult+"]");
				if (feedId != -1) {
					// Only the first row is used. The feed's source URL and id come from the
					// database, not from the XML resource.
					final Cursor cursor = getContentResolver().query(Feeds.buildFeedUri(String.valueOf(feedId)), null, null, null, null);
					if (cursor.moveToFirst()) {
						if(getFeedContent(new KTFeed(cursor), begin, nbResult, null) == false) {
							Log.d(TAG, "sync Error");
							
							// notify activity in the right thread
							if (mReceiver != null)
			    			{
				    			mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
			    			}
						}
			    	}
					else {
						Log.e(TAG, "No feed found for id=["+feedId+"]");
					}
					// The cursor is closed on both the found and not-found paths.
					cursor.close();
				}
				else {
					Log.e(TAG, "No feed id found");
				}
				break;
			}
			
			default: {
				Log.e(TAG, "Error, no mode found, no treatment");
			}
		}
    	
		
		Log.d(TAG, "sync finished");
		
		// notify activity in the right thread
		if (mReceiver != null)
		{
			mReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
		}

    	// we have finished all the treatment, stop the service
        stopSelf();
    }
	
	
	/************************************************
	 * 
	 * Treatment
	 * 
	 ************************************************/
	
	/**
	 * Synchronize the LIST OF feeds AND their CONTENT 
	 */
	private boolean getRssFeedListFromDatabase(final int xmlFileResourceId, final int begin, final int nbResult) {
		
		if (mDebugMode) Log.d(TAG, "getRssFeedListFromDataBase");
		
		// get from database
		if (mDebugMode) Log.d(TAG, "mFeedContainer.size()=["+mFeedContainer.size()+"]");
		if (mDebugMode) Log.d(TAG, "Feeds.CONTENT_URI=["+Feeds.CONTENT_URI+"]");
		// Every stored feed is put in mFeedContainer, emptied first so that a later intent handled by
		// the same service does not sync each feed twice. If the XML is re-read below, it is cleared again.
		mFeedContainer.clear();
		Cursor cursor = getContentResolver().query(Feeds.CONTENT_URI, null, null, null, null);
		if (mDebugMode) Log.d(TAG, "cursor.getCount()=["+cursor.getCount()+"]");
		KTFeed currentFeed;
		if (cursor.moveToFirst()) {
			do {
				currentFeed = new KTFeed(cursor);
				mFeedContainer.add(currentFeed);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		final int size = mFeedContainer.size();
		
		// use the feed data version flag to reload the database
		SharedPreferences pref = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		int  currentVersion = pref.getInt(FEED_DATA_VERSION, 0);
		// The XML resource is re-read when the table is empty or when FEED_VERSION differs from
		// the stored value. For example, stored 0 (never set) and FEED_VERSION 1 forces a reload
		// on first run. Bumping FEED_VERSION forces every install to reload once.
		if (size == 0 || FEED_VERSION != currentVersion) {
			SharedPreferences.Editor editor = pref.edit();
			// The new version is saved before parsing. If the XML read or insert fails, the reload
			// is not retried on the next run unless the table is empty.
			editor.putInt(FEED_DATA_VERSION, FEED_VERSION);
			editor.commit();
			
			readFromXMLAndInsertInDatabase(xmlFileResourceId);
		}
		
		// notify activity that feed List has been downloaded
		if (mReceiver != null)
		{
			// This is sent once the feed list is ready, before any content download. The receiver
			// can show the list while items still load.
			mReceiver.send(STATUS_FEED_LIST_DOWNLOADED, Bundle.EMPTY);
		}
		
    	// download the feed content 
    	if (mDebugMode) Log.d(TAG, "mFeedContainer.size()=["+mFeedContainer.size()+"]");
		// Feeds are synced in container order. The first feed that returns false stops the loop,
		// and later feeds are not fetched in this run.
		for (int i=0; i<mFeedContainer.size(); i++) {
			if(getFeedContent(mFeedContainer.get(i), begin, nbResult, null) == false){
				return false;
			}
		}
		
		return true;
	}
	
	
	
	
	/**
	 * Parses the xml file included as a resource
	 * and inserts the feeds found in the database of the application.
	 */
	private void readFromXMLAndInsertInDatabase(final int xmlFileResourceId) {
		
		if (mDebugMode) Log.d(TAG, "readAndInsertFeedsFromXML()-begin");
		XmlResourceParser xmlResouceParser = null;
		
		// Feeds already loaded from the database are dropped. The XML list becomes the single
		// source for what is inserted and then synced.
		mFeedContainer.clear();
		KTFeed currentFeed = null;
		
		try {
			final StringBuffer buffer = new StringBuffer();
			
			final Resources resources = getResources();

			xmlResouceParser = resources.getXml(xmlFileResourceId);

			String localName;
			
			for (int eventType = xmlResouceParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlResouceParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The text buffer is reset at every start tag, and TEXT events append to it.
					// Each end tag therefore reads only the text gathered since the most recent
					// start tag.
					buffer.delete(0, buffer.length());
					localName = xmlResouceParser.getName();
					
					if (localName.equals(TAG_NEWSLIST)) {
						currentFeed = new KTFeed();
					}
					break;
				case XmlPullParser.END_TAG:
					localName = xmlResouceParser.getName();
					
					if (localName.equals(TAG_NEWSLIST)) {
						// The id is overwritten with the feed's position when the newslist element
						// closes, after any inner id tag. The first feed gets 0, the second 1, and
						// so on, whatever the id tag held.
						currentFeed.setId(mFeedContainer.size());
						mFeedContainer.add(currentFeed);
					}else if (localName.equals(TAG_ID)) {
						// A non-numeric id throws NumberFormatException, which none of the catches
						// below handle.
						currentFeed.setId(Integer.parseInt(buffer.toString()));
					}else if (localName.equals(TAG_NAME)) {
						currentFeed.setName(buffer.toString());
					}else if (localName.equals(TAG_SOURCE_URL)) {
						currentFeed.setSourceURL(buffer.toString());
					}
					break;
				case XmlPullParser.TEXT:
					buffer.append(xmlResouceParser.getText());
					break;
				default:
					break;
				}
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		
		if (mDebugMode) Log.d(TAG, mFeedContainer.size()+" NewsList loaded");
		
		// VERY IMPORTANT, we now insert data in the database
		final SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		
		// insert the new one using a STATEMENT for performances purpose
		final SQLiteStatement statementInsert = db.compileStatement(mStatementHelper.getFeedInsertStatement());
		
		// note on transaction : if we use an IntentService, using a transaction will give us a speed up at the insertion time.
		
		final long start = System.currentTimeMillis();
		// All feed inserts share one transaction. A failure on any row rolls back every row,
		// because setTransactionSuccessful is then never reached.
		db.beginTransaction();
		try {
			
			// Now, insert elements
			final int size = mFeedContainer.size();
			for (int i = 0; i < size; i++) {
				mStatementHelper.insertFeed(statementInsert, mFeedContainer.get(i).toContentValues());
			}
			
			db.setTransactionSuccessful();
			
			if (mDebugMode) Log.d(TAG, "duration : " + (System.currentTimeMillis() - start));
		} catch (final Exception anE) {
			if (mDebugMode) Log.e(TAG, "Error when inserting flux", anE);
		} finally {
			db.endTransaction();
		}
	}
	
	
	
	/**
	 * Synchronize the CONTENT for 1 FEED
	 */
	protected boolean getFeedContent(final KTFeed aFeed, final int begin, final int nbResults, final HashMap<String, String> mapParameters) {
		if (mDebugMode) Log.d(TAG, "downloadFeedContent()-begin=["+begin+"]-nbResults=["+nbResults+"]");
		
		InputSource is = null;
    	List<KTRssItem> mKTRssItemList;
		
		try {
			// get the input stream, previously from internet
			is = getInputStream(aFeed.getSourceURL(), begin, nbResults, mapParameters);
			if (is == null) {
				Log.e(TAG, "Error, InputSource is null");
				return false;
			}
			// The stream is decoded as UTF-8 whatever encoding the server declares.
			is.setEncoding("UTF-8");

			// get the parsed feed
			KTRssReader rssReader = getKTRssHandler(is);
			// getKTRssHandler returns null when the reader cannot be built; the caller then sends
			// STATUS_ERROR.
			if (rssReader == null) {
				Log.e(TAG, "Error, KTRssReader is null");
				return false;
			}
			mKTRssItemList = rssReader.readAll();
			
			if (mDebugMode) Log.d(TAG, "mKTRssItemList.size="+mKTRssItemList.size());
			
			// add the item list in the content feed
			aFeed.setItems(mKTRssItemList);
			aFeed.setLoaded(true);
			aFeed.setLastUpdate(new java.util.Date());
			
		} catch (final KTRssReaderDataCorruptedException anE) {
			Log.e(TAG, "Error when inserting item", anE);
			anE.printStackTrace();
			
			// notify activity 
	    	if (mReceiver != null) {
	    		mReceiver.send(STATUS_ERROR, Bundle.EMPTY);
	    	}
	    	// STATUS_ERROR is sent here, and the caller sends STATUS_ERROR again when this returns
	    	// false.
	    	return false;
		}
		
		// VERY IMPORTANT, we now insert data in the database
		final SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		
		// The statements are compiled once per feed and reused for every item in the loop below.
		final SQLiteStatement statementItemInsert = db.compileStatement(mStatementHelper.getItemInsertStatement());
		final SQLiteStatement statementItemUpdate = db.compileStatement(mStatementHelper.getItemUpdateStatement());
		final SQLiteStatement statementMediaInsert = db.compileStatement(mStatementHelper.getMediasInsertStatement());
		final SQLiteStatement statementFeedItemInsert = db.compileStatement(mStatementHelper.getFeedItemInsertStatement());
		final SQLiteStatement statementFeedUpdate = db.compileStatement(mStatementHelper.getFeedUpdateLastUpdateStatement());
		
		final long start = System.currentTimeMillis();
		db.beginTransaction();
		try {
			// items are handled from the last one to the first one
			for (int i = mKTRssItemList.size()-1; i >= 0; i--) {
				final MyKTRssItem currentMyKTRssItem = (MyKTRssItem) mKTRssItemList.get(i);
				Cursor c = getCurrentItem(currentMyKTRssItem);
				// An item already stored under the same id is updated in place, using the row's
				// _ID. Otherwise the item and its media are inserted.
				if (!c.moveToFirst()) {
					insertItemInDB(statementItemInsert, statementMediaInsert, currentMyKTRssItem);
				} else {
					updateItemInDB(statementItemUpdate, currentMyKTRssItem, c.getInt(c.getColumnIndex(BaseColumns._ID)));
				}
				c.close();
				
				// handle feed item creation
				c = getContentResolver().query(Feeds.buildFeedItemUri(String.valueOf(aFeed.getId()), currentMyKTRssItem.getId()), null, null, null, null);
				if(!c.moveToFirst()) {
					// The item id must parse as an int. A non-numeric id throws and is caught
					// below, which rolls back the whole feed.
					mStatementHelper.insertFeedItem(statementFeedItemInsert, aFeed.getId(), Integer.parseInt(currentMyKTRssItem.getId()));
				}
				c.close();
			}
			
			// The timestamp is stored as formatted text, for example "Tue, 25 Mar 2014 14:05:09",
			// not as epoch milliseconds.
			final String now = StringUtils.dateToString(new java.util.Date(), "EEE, dd MMM yyyy HH:mm:ss");
			final ContentValues updateValues = new ContentValues();
			updateValues.put("last_update", now);
			mStatementHelper.updateFeedLastBuildDate(statementFeedUpdate, updateValues, aFeed.getId());
			
			db.setTransactionSuccessful();
			
			if (mDebugMode) Log.d(TAG, "duration : " + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			if (mDebugMode) Log.e(TAG, "Error when inserting item", e);
			return false;
		} finally {
			db.endTransaction();
		}
		
    	
    	// notify activity 
    	if (mReceiver != null) {

    		final Bundle bundleAttributes = new Bundle();
    		// MODE
    		bundleAttributes.putInt(EXTRA_MODE, mServiceMode);
    		// ID
    		bundleAttributes.putInt(EXTRA_FEED_ID, aFeed.getId());
    		// NB ELT REQUESTED
    		bundleAttributes.putInt(EXTRA_NB_ELTS_REQUESTED_VALUE, nbResults);
    		// NB ELEMENT DOWNLOADED
    		bundleAttributes.putInt(EXTRA_NB_ELTS_DOWNLOADED_VALUE, mKTRssItemList.size());
    		
    		mReceiver.send(STATUS_FEED_DOWNLOADED, bundleAttributes);
    	}
		
		return true;
	}
	
		
	
	
	/**
	 * A media row is written after its item row, keyed by the item id. Items without media get no
	 * media row.
	 */
	protected void insertItemInDB(final SQLiteStatement statementItemInsert, final SQLiteStatement statementMediaInsert, final MyKTRssItem currentMyKTRssItem) {
					if (mDebugMode) Log.d(TAG, "insertItemInDB");
					
					mStatementHelper.insertItem(statementItemInsert, currentMyKTRssItem.toContentValues());
					
					final ContentValues cv = toContentValueMedia(currentMyKTRssItem);
					
					// Only insert if there are some media for the current item
					if (cv != null) {
						mStatementHelper.insertMedia(statementMediaInsert, cv);
					}
	}

	
	
	protected Cursor getCurrentItem(final MyKTRssItem currentMyKTRssItem) {
					return getContentResolver().query(Items.buildItemUri(currentMyKTRssItem.getId()), null, null, null, null);
	}
	
	
					
	protected void updateItemInDB(final SQLiteStatement statementUpdate, final MyKTRssItem currentMyKTRssItem, final int baseColumnId) {
					if (mDebugMode) Log.d(TAG, "updateItemInDB");
					
					mStatementHelper.updateItem(statementUpdate, currentMyKTRssItem.toContentValues(), baseColumnId);
	}
	
	
	
	/**
	 * Use the URL to go to the web service to get the data and then parse it on the fly
	 */
	protected HttpResponse downloadFeedContentFromWeb(final String url, final int begin, final int nbResults, final HashMap<String, String> mapParameters) throws IOException {
		if (mDebugMode) Log.d(TAG, "downloadFeedContentFromWeb()-begin=["+begin+"]-nbResults=["+nbResults+"]");
		
		HttpResponse mResponse = null;
		
		// use a GET request to get the HttpResponse 
		try {
			// The URL is fetched as is with a GET. No query parameters are appended because keys
			// is null.
			mResponse = getData(url, null, null);
		} catch (Exception e) {
			// Errors are swallowed and turned into a null response for the caller.
			Log.e(TAG, "Error when calling postData()", e);
		}		
		
		return mResponse;
	}
	
	
	
	/**
	 * Get an input stream from a service to further based feed parsing
	 * return null if the service encounters an error
	 */
	protected InputSource getInputStream(
			final String url,
			final int begin,
			final int nbResults,
			final HashMap<String, String> mapParameters) {
		
		InputSource is = null;
		
		// get the resp from internet
		try {
			final HttpResponse resp = downloadFeedContentFromWeb(url, begin, nbResults, mapParameters);
			if(resp == null){
				Log.e(TAG, "Error, resp is null");
				return null;
			}
			is = new InputSource(resp.getEntity().getContent());
		} catch (final IOException anE) {
			Log.e(TAG, "Error when inserting item", anE);
			anE.printStackTrace();
		}
		
		return is;
	}
	
	
	
	/**
	 * keys and values are parallel lists, so values must hold at least as many entries as keys.
	 * values is not checked for null.
	 */
	protected HttpResponse postData(String url, ArrayList<String> keys, ArrayList<String> values) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		if(keys != null) {
			// Add your data
			for(int i=0; i<keys.size(); i++) {
				if (mDebugMode) Log.d(TAG, "[Key]/[Value]=["+keys.get(i)+"]/["+values.get(i)+"]");
				nameValuePairs.add(new BasicNameValuePair(keys.get(i), values.get(i)));
			}
		}
		
		HttpResponse response = null;
		
		// Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);

		if (mDebugMode) Log.d(TAG, "postData()-url called="+url);
		
		try {
			// The form body is URL-encoded as UTF-8. Network errors below yield a null response
			// rather than an exception.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			response = httpClient.execute(httpPost);

		} catch (UnknownHostException anE) {
			Log.e(TAG, "Error when calling postData", anE);
		} catch (SocketTimeoutException anE) {
			Log.e(TAG, "Error when calling postData", anE);
		} catch (ClientProtocolException anE) {
			Log.e(TAG, "Error when calling postData", anE);
		} catch (SocketException anE) {
			Log.e(TAG, "Error when calling postData", anE);
		} catch (IOException anE) {
			Log.e(TAG, "Error when calling postData", anE);
		}

		return response;
	}
	
	
	
	protected static final char INTERROGATION_POINT = '?';
	protected static final char AND = '&';
	protected static final char EQUALS = '=';
	
	// Avoid too many allocations of the string builder
	protected static final StringBuilder sb = new StringBuilder();
	
	protected HttpResponse getData(String url, ArrayList<String> keys, ArrayList<String> values) {
		
		// The builder is static and shared. Resetting its length before each use keeps the
		// previous URL from leaking in. This relies on calls not overlapping, since StringBuilder
		// is not synchronized.
		sb.setLength(0);
		sb.append(url);
		
		// A query string is only added for a non-empty key list. Keys and values are appended
		// without URL-encoding, for example "url?a=1&b=2".
		if(keys != null && keys.size() > 0) {
			// Add your data
			sb.append(INTERROGATION_POINT);
			for(int i=0; i<keys.size(); i++) {
				if (mDebugMode) Log.d(TAG, "[Key]/[Value]=["+keys.get(i)+"]/["+values.get(i)+"]");
				if (i>0) {
					sb.append(AND);
				}
				sb.append(keys.get(i));
				sb.append(EQUALS);
				sb.append(values.get(i));
			}
		}
		
		HttpResponse response = null;
		
		// Create a new HttpClient

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		try {
			HttpGet httpGet = new HttpGet(sb.toString());
			
			if (mDebugMode) Log.d(TAG, "getData()-url called="+sb.toString());
			response = httpClient.execute(httpGet);

		} catch (IllegalArgumentException anE) {
			Log.e(TAG, "Error when calling getData", anE);
		} catch (ClientProtocolException anE) {
			Log.e(TAG, "Error when calling getData", anE);
		} catch (IOException anE) {
			Log.e(TAG, "Error when calling getData", anE);
		}

		return response;
	}
	
	
	
    protected ContentValues toContentValueMedia(MyKTRssItem item) {
    	ContentValues cv = null;
    	
    	// This returns null when the item or its media is absent. Callers use null to skip the
    	// media insert.
    	if (item != null && item.getMedia() != null) {
    		
    		KTRssMediaItem media = item.getMedia();
    		cv = new ContentValues();
    		cv.put("media_item_id", item.getId());
    		// media_url is left out of the values when the media has no URL. The other columns are
    		// always put.
    		if (media.getUrl() != null) {
    			cv.put("media_url", media.getUrl().toExternalForm());
    		}
    		cv.put("format", media.getFormat());
    		cv.put("type", media.getType());
    		cv.put("length", media.getLength());
    	}

		return cv;
	}
    
    
    
	/**
	 * This returns null when the reader cannot be built from the stream.
	 */
	protected KTRssReader getKTRssHandler(InputSource is) {
		MyKTRssReader reader;
		
    	try {
			reader = new MyKTRssReader(is);
		} catch (final Exception anE) {
			Log.e(TAG, "Error when instanciating MyKTRssReader", anE);
			reader = null;
		}
		
		return reader;
	}
	
	
	
	public boolean checkConnectivity() {
		
    	// All of these are required. The null checks cover a missing system service and having no
    	// active network.
    	return (mConnectivityManager != null && mConnectivityManager.getActiveNetworkInfo() != null 
    			&& mConnectivityManager.getActiveNetworkInfo().isAvailable() 
    			&& mConnectivityManager.getActiveNetworkInfo().isConnected());
	}
	
	
	
	/** 
	 * 
	 * @return the version of this Component (including name of component & version)
	 */
	 @Override
	 public String componentVersion() {
		 return "KTRssPlayer version " + COMPONENT_VERSION + " 25/03/2014";
	 }
	
	 
	 
	/**
	 * 
	 * @param aDebugMode true to activate traces in all the components used
	 */
	@Override
	public void setDebugMode(boolean aDebugMode) {
		//change debug mode in all component used
		mDebugMode = aDebugMode;
		// The flag is static in every listed class, so it changes tracing for all instances and
		// callers, not just this service.
		MyKTRssItem.mDebugMode = aDebugMode;
		KTRssPlayerDatabase.mDebugMode = aDebugMode;
		KTRssPlayerProvider.mDebugMode = aDebugMode;
		KTSelectionBuilder.mDebugMode = aDebugMode;
	}
	
	public static boolean getDebugMode() {
		return mDebugMode;
	}
}
