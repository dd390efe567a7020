/*
 * Parses an RSS feed with a SAX parser driven by a KTRssHandler, either synchronously or through
 * background tasks. initParser must run first because it stores the InputSource and creates the
 * handler that both readAll variants use. On the synchronous path, readAll() parses on the calling
 * thread and returns the handler's item list. On the asynchronous path, downloadAndParseRss opens
 * the URL stream in a background task, then on the main thread calls initParser and
 * readAll(instance). readAll(instance) gives the data and handler to a KTRssParserAsyncTask that
 * reports to the delegate, and abortRead cancels whichever task is still pending.
 */
package com.cyvivik.feedget.rssreader;

import android.os.AsyncTask;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderNoDataException;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class KTRssReader implements KTIComponentInfos{

	private static final String TAG="KT:KTRssReader";
	
	//Data type for RSS
	public static final int RSSREADER_NO_DATA				= 1;
	public static final int RSSREADER_CHANNEL_DESCRIPTOR	= 2;
	public static final int RSSREADER_RSS_ITEM				= 3;
	public static final int RSSREADER_ENDED					= 4;
	public static final int RSSREADER_EXCEPTION				= 5;

	/**
	 * Copied into the handler both in initParser and in setDebugMode, so the flag takes effect
	 * whichever of the two is called first.
	 */
	private boolean	mDebugMode=false;
	
	private KTRssHandler handler;
	private InputSource data;

	private KTRssParserAsyncTask parsingAsyncTask;
	private AsyncTask<URL, Void, Object> downloadAsyncTask;
	/**
	 * The reader the anonymous download task calls back into from onPostExecute; it is always set
	 * to this before the task starts.
	 */
	private KTRssReader currentReader;

	public KTRssReader(){
		super();
	}

	public KTRssReader(InputSource data) throws ParserConfigurationException,SAXException, KTRssReaderBadParameterException {
		this();
		initParser(data);
	}

	/**
	 * Rejects null with KTRssReaderBadParameterException. Each call builds a fresh handler, so a
	 * reader reused for a second feed parses into a new handler instead of the previous one.
	 */
	private void initParser(InputSource data) throws ParserConfigurationException,SAXException, KTRssReaderBadParameterException {
		if(data==null){
			if(mDebugMode){
				Log.d(TAG,"Null data for method initParser");
			}
			throw new KTRssReaderBadParameterException();
		} 
		this.data=data;
		handler = parserHandler();
		handler.setDebugMode(mDebugMode);
	}
	
	/**
	 * Factory called only from initParser; a subclass can override it to supply its own
	 * KTRssHandler.
	 */
	protected KTRssHandler parserHandler(){
		return new KTRssHandler();
	}

	/**
	 * Throws KTRssReaderBadParameterException unless both url and instance are non-null. Otherwise
	 * it returns at once and delivers results through instance.
	 */
	public void downloadAndParseRss(URL url,final KTICanReceiveRssResult instance) throws KTRssReaderBadParameterException {
		if (null != url && null != instance) {
			currentReader = this;
			downloadAsyncTask = new AsyncTask<URL, Void, Object>() {

				@Override
				protected Object doInBackground(URL... params) {
					// An empty argument list yields null, which onPostExecute treats as no data.
					return params.length > 0 
							? downloadStream(params[0])
									: null;
				}

				@Override
				protected void onPostExecute(Object resultObject) {
					// downloadStream returns either the thrown Exception or an InputSource. An
					// exception is wrapped as the cause of a KTRssReaderNoDataException and
					// reported with a null payload.
					if (resultObject instanceof Exception) {
						Exception e = (Exception)resultObject;
						e.printStackTrace();
						KTRssReaderNoDataException noData = new KTRssReaderNoDataException();
						noData.initCause(e);
						instance.onProgressRssParsing(RSSREADER_EXCEPTION, null, noData);
					} else if (null != resultObject) {
						try {
							currentReader.initParser((InputSource) resultObject);
							currentReader.readAll(instance);
						} catch (KTRssReaderBadParameterException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						}
					} else if (mDebugMode){
						Log.d(TAG, "No Data to download...");						
					}
					// Dropping the reference means a later abortRead has nothing left to cancel
					// for this finished download.
					downloadAsyncTask = null;
				}
			};
			
			downloadAsyncTask.execute(url);
		} else {
			if(mDebugMode){
				Log.d(TAG,"Null Argument for method downloadAndParseRss()");
			}
			throw new KTRssReaderBadParameterException();
		}

	}
	
	// Public to be used by the private AsyncTask for downloading the data
	public Object downloadStream(URL url) {
		Object result = null;
		try {
			result = new InputSource(url.openStream());
		} catch (Exception e) {
			result = e;
		}
		return result;
	}


	public void readAll(KTICanReceiveRssResult instance) throws KTRssReaderBadParameterException{
		if(instance==null){
			if(mDebugMode){
				Log.d(TAG,"Null instance in method readAll");
			}
			throw new KTRssReaderBadParameterException();
		}
		
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once.
		parsingAsyncTask = new KTRssParserAsyncTask();
		parsingAsyncTask.setHandler(handler);
		parsingAsyncTask.setDelegate(instance);

		if(data==null){
			if(mDebugMode){
				Log.d(TAG,"No Data to read in readAll");
			}
			// With no stored data, the delegate gets the error callback at once and the task is
			// never executed.
			instance.onProgressRssParsing(RSSREADER_EXCEPTION, null, new KTRssReaderNoDataException());
		} else {
			parsingAsyncTask.execute(data);
		}
		
	}
	
	/**
	 * Runs on the caller's thread and needs data and handler from initParser. Namespaces are off,
	 * prefixes on, and external entities disabled. SAX and I/O failures become
	 * KTRssReaderDataCorruptedException with the cause attached.
	 */
	public List<KTRssItem> readAll() throws KTRssReaderDataCorruptedException {
		try {
			
			// Set the factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			
			// Add the options 
			spf.setFeature("http://xml.org/sax/features/namespaces", Boolean.FALSE);
			spf.setFeature("http://xml.org/sax/features/namespace-prefixes", Boolean.TRUE);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
			
			// Set the SAX parser
			SAXParser sp = spf.newSAXParser();
			
			// parse the data
			if(data.getClass()==InputSource.class){
				sp.parse( data, handler);
			} else {
				Log.e(TAG, "params is not an InputSource");
			}


		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			KTRssReaderDataCorruptedException exce =new KTRssReaderDataCorruptedException();
			exce.initCause(e);
			throw  exce;
		} catch (IOException e) {
			KTRssReaderDataCorruptedException exce =new KTRssReaderDataCorruptedException();
			exce.initCause(e);
			throw  exce;
		}
		return handler.getReadAllArray();

	}
	
	/**
	 * cancel(true) allows a running task to be interrupted. Nulling the fields makes a repeated
	 * call a no-op.
	 */
	public void abortRead(){
		if (parsingAsyncTask != null) {
			parsingAsyncTask.cancel(true);
			parsingAsyncTask = null;
		}
		
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
	}
	
	@Override
	public String componentVersion() {
		StringBuilder builder = new StringBuilder();
		builder.append("KT: KTRssReader version ");
		builder.append("2.1.4");
		builder.append(" from ");
		builder.append("06/07/2011");
		return builder.toString();
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		mDebugMode=debugMode;
		if(handler!=null){
			handler.setDebugMode(mDebugMode);
		}
	}
}
