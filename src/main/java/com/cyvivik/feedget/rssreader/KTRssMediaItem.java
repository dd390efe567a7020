/*
 * Serializable holder of one media entry: the url text is parsed into a java.net.URL, while the
 * other values are kept as given.
 */
package com.cyvivik.feedget.rssreader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A media of an RSS item: the enclosure (url, length, type/format), or one image of jmm:images.
 */
public class KTRssMediaItem implements Serializable {

	/**
	 * Fixed version id, so serialized items stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 2011070601L;

	private URL url;
	/**
	 * An Integer, so an absent length stays null rather than 0.
	 */
	private Integer length;
	private String type;
	private String format;

	public URL getUrl() {
		return url;
	}

	public void setUrl(String urlStr) {
		// A malformed url only prints the stack trace and keeps the previous url, which is null if
		// none was set.
		try {
			this.url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
