package com.cyvivik.feedget.rssreader;

import java.io.Serializable;

/**
 * The source element of an RSS item: its url attribute and its text (the name).
 */
public class KTRssSourceItem implements Serializable {

	/**
	 * Fixed id: serialized copies made with another id fail to read back.
	 */
	private static final long serialVersionUID = 2011070602L;

	private String url;
	private String name;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}
}
