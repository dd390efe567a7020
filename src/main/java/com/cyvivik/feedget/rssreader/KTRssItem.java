package com.cyvivik.feedget.rssreader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * An {@link KTRssItem} represents an XML Rss item.
 */
public class KTRssItem implements Comparable<KTRssItem>, Serializable {


	private static final long serialVersionUID = 9170753630903068656L;
	/**
	 * Returned when either date is missing. Date.compareTo only returns -1, 0 or 1, so -57 cannot
	 * be confused with a real result.
	 */
	public static final int NO_DATE_TO_COMPARE = -57;
	// Title of the item
	private String title;

	// Description : the item synopsis
	private String articlePreview;

	// Author of the item
	private String author;

	// Category of the item
	private String category;

	// GUID : a string that uniquely identifies the item
	private String guid;

	// Content Encoded
	private String contentEncoded;

	// Link : the URL of the item
	private URL link;

	// Comments page URL
	private URL comments;

	// pub date : indicates when the item was published
	private Date date;

	// Enclosure
	private KTRssMediaItem media;

	// source
	private KTRssSourceItem source;

	/**
	 * Getter
	 * 
	 * @return title of item
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Setter
	 * 
	 * @param title
	 *            title of item to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Getter
	 * 
	 * @return internal synopsis of item
	 */
	public String getArticlePreview() {
		return articlePreview;
	}

	/**
	 * Setter
	 * 
	 * @param articlePreview
	 *            internal Synopsis for article
	 */
	public void setArticlePreview(String articlePreview) {
		this.articlePreview = articlePreview;
	}

	/**
	 * Getter
	 * 
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Setter
	 * 
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Getter
	 * 
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Setter
	 * 
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Getter
	 * 
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Setter
	 * 
	 * @param guid
	 *            the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Getter
	 * 
	 * @return the contentEncoded
	 */
	public String getContentEncoded() {
		return contentEncoded;
	}

	/**
	 * Setter
	 * 
	 * @param contentEncoded
	 *            the contentEncoded to set
	 */
	public void setContentEncoded(String contentEncoded) {
		this.contentEncoded = contentEncoded;
	}

	/**
	 * Getter
	 * 
	 * @return url of article
	 */
	public URL getLink() {
		return this.link;
	}

	/**
	 * Setter
	 * 
	 * @param linkStr
	 *            url of article
	 */
	public void setLink(String linkStr) {
		// If the text is not a valid URL, the stack trace is printed and the previous link stays.
		try {
			this.link = new URL(linkStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getter
	 * 
	 * @return the comments
	 */
	public URL getComments() {
		return comments;
	}

	/**
	 * Setter
	 * 
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		// Same rule as setLink: invalid text leaves the previous value.
		try {
			this.comments = new URL(comments);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getter
	 * 
	 * @return date of publication
	 */
	public Date getDate() {
		return this.date;
	}

	/**
	 * Setter
	 * 
	 * @param date
	 *            date of publication
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Getter
	 * 
	 * @return the media
	 */
	public KTRssMediaItem getMedia() {
		return media;
	}

	/**
	 * Setter
	 * 
	 * @param media
	 *            the media to set
	 */
	public void setMedia(KTRssMediaItem media) {
		this.media = media;
	}

	/**
	 * Getter
	 * 
	 * @return the source
	 */
	public KTRssSourceItem getSource() {
		return source;
	}

	/**
	 * Setter
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource(KTRssSourceItem source) {
		this.source = source;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String str = null;
		str = "Title :" + title + "; articlePreview :"+articlePreview+ "; author :"+author+ "; category :"+category+ "; guid :"+guid+ "; contentEncoded :"+contentEncoded+ "; article's link :"+this.link;
		str = str + "; comments' link :"+this.comments;
		str = str + "; date :"+this.date;
		str = str + "; media :"+this.media;
		str = str + "; source :"+this.source;
		return str;
	}
	
	/**
	 * Tells if two KTRssItems are equals using title
	 */
	@Override
	public boolean equals(Object o) {		
		// Two items are equal when their titles match ignoring case. Date and link are not
		// compared.
		if (this == o) {
			return true;
		}
		if (!(o instanceof KTRssItem)) {
			return false;
		}
		String otherTitle = ((KTRssItem)o).getTitle();
		return title == null ? otherTitle == null : title.equalsIgnoreCase(otherTitle);
	}

	/**
	 * Hash code consistent with equals: based on the title ignoring case.
	 */
	@Override
	public int hashCode() {
		if (title == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < title.length(); ) {
			int c = title.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
			i += Character.charCount(c);
		}
		return h;
	}
	
	/**
	 * Compares, in ascending order, the publication date of this item
	 * and the publication date of the parameter item
	 * 
	 * @param item the item to compare with this one
	 * @return a negative integer, zero, or a positive integer as this item
	 * 		is less than, equal to, or greater than the specified item,
	 * 		or NO_DATE_TO_COMPARE if one of the dates is missing.
	 * 
	 * @see Comparable
	 */
	public int compareWithPublicationDate(KTRssItem item) {
		
		int res = KTRssItem.NO_DATE_TO_COMPARE;
		
		if (this.date != null && item.getDate() != null) {
			// Ascending order: an item published 1 Jan compared with one from 2 Jan gives -1.
			res = this.date.compareTo(item.getDate());
		}
		
		return res;
	}
	
	/**
	 * Compares, in descending order, the publication date of this item
	 * and the publication date of the parameter item. The order is inverted, so returned value is
	 * opposite to what compareWithPublicationDate(KTRssItem) would return.
	 * 
	 * @param item the item to compare with this one
	 * @return a negative integer, zero, or a positive integer as this item
	 * 		is more recent than, equal to, or older than the specified item,
	 * 		or NO_DATE_TO_COMPARE if one of the dates is missing.
	 * 
	 * @see Comparable
	 */
	public int compareWithPublicationDateInverted(KTRssItem item) {
		
		int res = KTRssItem.NO_DATE_TO_COMPARE;
		
		if (this.date != null && item.getDate() != null) {
			// The sign is negated, so sorting puts the newest item first.
			res = -(this.date.compareTo(item.getDate()));
		}
		
		return res;
	}
	
	/**
	 * Uses by default the inverted publication date order to compare <code>this</code> item
	 * with the item passed as parameter.
	 * 
	 * @see KTRssItem#compareWithPublicationDateInverted(KTRssItem)
	 */
	public int compareTo(KTRssItem item) {
		// Natural order is newest first. Items without a date sort before dated items, as if
		// more recent.
		Date otherDate = item.getDate();
		if (this.date == null || otherDate == null) {
			if (this.date == otherDate) {
				return 0;
			}
			return this.date == null ? -1 : 1;
		}
		return this.compareWithPublicationDateInverted(item);
	}
}
