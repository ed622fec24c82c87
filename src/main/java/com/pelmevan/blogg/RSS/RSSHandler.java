/*
 * Parses one feed per getLatestArticles call by running a namespace-aware SAX parser with this
 * object as the handler. startElement clears the text buffer and opens an Article at each item,
 * and characters gathers text. endElement files the gathered text into the open article, or for
 * syndication tags into the interval fields. endDocument turns those fields into
 * ArticleList.updateFrequncy. The list, the open article and the fetch time are fields shared by
 * these callbacks, so one handler serves one parse at a time.
 */
package com.pelmevan.blogg.RSS;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 feed with SAX. Each item gives one article; the channel's syndication tags
 * give the update interval.
 */
public class RSSHandler extends DefaultHandler {

	private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	private static final String SYNDICATION_NS = "http://purl.org/rss/1.0/modules/syndication/";

	/**
	 * Locale.US lets English day and month names parse whatever the device's language.
	 */
	private final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	/**
	 * Cleared at every start tag, so at an end tag it holds only the text since the last start
	 * tag.
	 */
	private final StringBuilder text = new StringBuilder();
	private ArticleList list;
	private Article article;
	/**
	 * Time of the current fetch, given to each item as its default pubDate.
	 */
	private Date fetched;
	/**
	 * Seconds in the feed's update period; while it is 0, endDocument leaves the interval as
	 * ArticleList set it.
	 */
	private int periodSeconds = 0;
	/**
	 * Updates per period; stays 1 when the feed gives no updateFrequency.
	 */
	private int frequency = 1;

	/**
	 * Never returns null: a feed that can't be fetched or read gives an empty list with the
	 * default interval.
	 */
	public ArticleList getLatestArticles(String feedUrl) {
		list = new ArticleList();
		fetched = new Date();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness, the uri and localName that endElement matches on would
			// not be filled in.
			factory.setNamespaceAware(true);
			InputStream in = new URL(feedUrl).openStream();
			try {
				factory.newSAXParser().parse(in, this);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including one midway through parsing, discards what was read so far.
			return new ArticleList();
		}
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if(localName.equals("item")){
			article = new Article();
			// A missing or unreadable pubDate counts as the time of the fetch.
			article.setPubDate(fetched);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString().trim();
		if(SYNDICATION_NS.equals(uri)){
			// A value that is not a number throws, and getLatestArticles then returns an empty
			// list.
			if(localName.equals("updateFrequency")) frequency = Integer.parseInt(value);
			if(localName.equals("updatePeriod")){
				switch (value) {
					case "hourly": periodSeconds = 3600; break;
					case "daily": periodSeconds = 86400; break;
					case "weekly": periodSeconds = 604800; break;
					case "monthly": periodSeconds = 2592000; break;
					case "yearly": periodSeconds = 31536000; break;
				}
			}
		}else if(article == null){
			return;
		}else if(CONTENT_NS.equals(uri)){
			if(localName.equals("encoded")) article.setEncodedContent(value);
		}else if(localName.equals("item")){
			// Items are listed in feed order as they close; clearing article makes later channel
			// tags be ignored.
			list.articles.add(article);
			article = null;
		}else if(localName.equals("title")){
			article.setTitle(value);
		}else if(localName.equals("description")){
			article.setDescription(value);
		}else if(localName.equals("category")){
			// Every category of the post is kept, comma separated.
			article.setCategory(article.getCategory() == null ? value : article.getCategory() + ", " + value);
		}else if(localName.equals("link")){
			try {
				article.setUrl(new URL(value));
			} catch (MalformedURLException e) {
				// A bad link aborts the whole parse, so getLatestArticles returns an empty list.
				throw new SAXException(e);
			}
		}else if(localName.equals("pubDate")){
			try {
				article.setPubDate(rfc822.parse(value));
			} catch (ParseException e) {
				// Keeps the time of the fetch.
			}
		}
	}

	@Override
	public void endDocument() {
		// The period in seconds, divided by how many times it is updated in that period.
		if(periodSeconds > 0) list.updateFrequncy = periodSeconds / frequency;
	}
}
