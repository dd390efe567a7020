/*
 * Mutable holder filled through setters while a channel is parsed; only the image can be read
 * back, through getImage.
 */
package com.cyvivik.feedget.rssreader;

import java.util.Date;

/**
 * The description of an RSS channel: title, link, description, language, last build date and image.
 */
public class KTRssChannelDescriptor {

	private String title;
	private String webSiteLink;
	private String description;
	private String language;
	/**
	 * Kept as a Date, so the text must be parsed before setLastBuildDate.
	 */
	private Date lastBuildDate;
	/**
	 * Null until setImage is called.
	 */
	private KTRssImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebSiteLink(String webSiteLink) {
		this.webSiteLink = webSiteLink;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastBuildDate(Date lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	public KTRssImage getImage() {
		return image;
	}

	public void setImage(KTRssImage image) {
		this.image = image;
	}
}
