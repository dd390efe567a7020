/*
 * Write-only holder of the channel image's url, title, description and link: the setters store the
 * text as given and no getter reads it back.
 */
package com.cyvivik.feedget.rssreader;

/**
 * The image element of an RSS channel.
 */
public class KTRssImage {

	private String url;
	private String title;
	private String description;
	private String link;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
