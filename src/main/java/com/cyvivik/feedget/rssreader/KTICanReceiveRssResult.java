package com.cyvivik.feedget.rssreader;

/**
 * This interface should be implemented by any class who wants to receive the results
 * of an asynchronous Rss 2.0 parsing done by {@link KTRssParserAsyncTask}.
 */
public interface KTICanReceiveRssResult {

	/**
	 * This method is called during the parsing one time when the channel descriptor is found
	 * and one time for each KTRssItem found in the RSS feed.
	 * At the end of the parsing it is also called with a List of KTRssItem containing all the KTRssItems found during parsing.
	 * 
	 * @param typeOfResult kind of the object passed in values
	 * @param values object obtained during the parsing
	 * @param exception error describing the reason of the error and its nature, or null
	 */
	public void onProgressRssParsing(int typeOfResult, Object values, Exception exception);

}
