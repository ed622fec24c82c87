/*
 * Plain holder for one post, filled either by RSSHandler while parsing or by DataHelper from a
 * stored row; it does no checks of its own.
 */
package com.pelmevan.blogg.RSS;

import java.net.URL;
import java.util.Date;

/**
 * One post of the feed, as parsed or as stored.
 */
public class Article {

	/**
	 * The row id in the store; parsed articles keep 0, as the parser never sets it.
	 */
	private int id;
	private String title;
	private String description;
	/**
	 * Null when a stored link can't be read as a URL.
	 */
	private URL url;
	/**
	 * All of the post's categories, joined with ", " by the parser.
	 */
	private String category;
	private Date pubDate;
	private String encodedContent;
	/**
	 * Set only from the store, so parsed articles are always unread.
	 */
	private boolean read;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public URL getUrl() {
		return url;
	}
	public void setUrl(URL url) {
		this.url = url;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public Date getPubDate() {
		return pubDate;
	}
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	public String getEncodedContent() {
		return encodedContent;
	}
	public void setEncodedContent(String encodedContent) {
		this.encodedContent = encodedContent;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
