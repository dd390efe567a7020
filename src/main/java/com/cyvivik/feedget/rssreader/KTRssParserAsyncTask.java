package com.cyvivik.feedget.rssreader;

import android.os.AsyncTask;
import android.util.Log;

import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a subclass of {@link AsyncTask} that parses an RSS 2.0
 * XML stream asynchronously with a {@link KTRssHandler}.
 * 
 * It must be used if you are using the asynchronous mode of the {@link KTRssHandler}:
 * set the handler with {@link #setHandler(KTRssHandler)} and the
 * {@link KTICanReceiveRssResult} where the result should be notified with
 * {@link #setDelegate(KTICanReceiveRssResult)}.
 * 
 */

public class KTRssParserAsyncTask extends AsyncTask<InputSource, Object, Object> {
	
	private static final String TAG = "KT:KTRssParserAsyncTask";
	private KTRssHandler handler = null;
	private KTICanReceiveRssResult delegate = null;

/**
 * This method is used to set the KTRssHandler that will be used to Parse the
 * XML and pass results via the {@link KTICanReceiveRssResult}
 * @param currentHandler {@link KTRssHandler} which will be used to parse the XML
 */
	public void setHandler(KTRssHandler currentHandler){
		this.handler = currentHandler;
		// Registers this task with the handler so the handler can push each channel and item
		// through itemAvailable.
		currentHandler.setAsyncTask(this);
	}
	
	/**
	 * 
	 * @param params input sources to parse; only the first one is used
	 */
	protected Object doInBackground(InputSource... params) {
		
		try {
			if (params.length > 0){
				// Parse the input
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Namespaces are off and prefixes are on, so qName stays the literal
				// "content:encoded" that the handler matches.
				spf.setFeature("http://xml.org/sax/features/namespaces", false);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes",
						true);
				SAXParser sp = spf.newSAXParser();
				try {
					// Turns off external entity loading. Parsers that reject these features still
					// parse with their defaults.
					sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
					sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// the parser doesn't support these features
				}
				// Exact class match, so a subclass of InputSource is rejected and only logged.
				if (params[0].getClass() == InputSource.class){
					sp.parse(params[0], this.handler);
				} else {
					Log.e(TAG,"params[0] is not an InputSource");
				}
			} else {
				Log.e(TAG,"task missing execute() argument");
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return e;
		} catch (SAXException e) {
			KTRssReaderDataCorruptedException exce= new KTRssReaderDataCorruptedException();
			exce.initCause(e);
			exce.printStackTrace();
			return exce;
		} catch (IOException e) {
			KTRssReaderDataCorruptedException exce= new KTRssReaderDataCorruptedException();
			exce.initCause(e);
			exce.printStackTrace();
			return exce;
		}
		// After a parse error the exception is returned, so onPostExecute receives the
		// exception instead of a list.
		return this.handler.getReadAllArray();
		
	}
	
	/**
	 * Progress is notified each time an item has been parsed. It's the KTRssHandler parser that notifies the status of the current parsing
	 * thanks to the function itemAvailable. In this case the kind of object that is sent to this function is :
	 * <ul>
	 * <li> the description of a channel in the rss feed : {@link KTRssChannelDescriptor}</li>
	 * <li> the description of an item in the rss feed : {@link KTRssItem}</li>
	 * <li> an exception </li>
	 * </ul>
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
	 * @param progress Object that is parsed (either a {@link KTRssChannelDescriptor}, a {@link KTRssItem} or an exception)
	 */
	@Override
	protected void onProgressUpdate(Object... progress) {
		// 1: unknown, 2: channel descriptor, 3: item, 5: exception
		int kindData = 1;
		Exception associatedException = null;
		if (progress.length > 0 ){
			// Exact class checks: an item subclass returned by rssObject() is reported as kind 1
			// (unknown).
			if (progress[0].getClass() == KTRssChannelDescriptor.class){
				kindData = 2;
			} else if (progress[0].getClass() == KTRssItem.class){
				kindData = 3;
			} else if (progress[0].getClass() == Exception.class){
				kindData = 5;
			}
		}
		if (this.delegate != null){
			// For kind 5 the values argument is null and the exception is passed; for other kinds
			// the exception is null.
			this.delegate.onProgressRssParsing(kindData, (kindData != 5)?progress[0]:null, (kindData == 5)?(Exception)progress[0]:associatedException);
		} else {
			Log.e(TAG,"Using Async task for asynchronous download but no delegate setted");
		}
	}
	
	
	
	/**
	 * This method is called after the parsing (the doInBackground method) has
	 * finished. It notifies the delegate with the list of parsed items,
	 * or with the exception if the result is an exception.
	 * 
	 * @param result result of type Exception if something went wrong, otherwise the list of items
	 */
	protected void onPostExecute(  Object result ){
		if (this.delegate != null) {
			if (result instanceof Exception){
				Exception e = (Exception)result;
				e.printStackTrace();
				// 4: end of parsing
				this.delegate.onProgressRssParsing(4,null, e);
			} else {
				// Unchecked cast; any result that is not an Exception is treated as the item list.
				List<KTRssItem> response = (List<KTRssItem>)result;
				this.delegate.onProgressRssParsing(4,response, null);
			}
		} else {
			Log.e(TAG,"Using Async task for asynchronous download but no delegate setted");
		}
	}

	/**
	 * This method is used to notify the AsyncTask that an element has been parsed or the
	 * a description of the whole page has been found.
	 * 
	 * @param values values found
	 */
	public void itemAvailable(Object values) {
		// Called on the background parsing thread. AsyncTask delivers the value to
		// onProgressUpdate on the main thread.
		this.publishProgress(values);
	}

	/**
	 * Sets the {@link KTICanReceiveRssResult} who wants to be informed of the 
	 * progress of the Rss parsing.
	 * 
	 * @param instance object who wants receive info of the parsing
	 */
	public void setDelegate(KTICanReceiveRssResult instance) {
		this.delegate = instance;
		
	}



}
