/*
 * Checks the parser and DataHelper on their own against the local feed. It covers the fields and
 * interval read from the sample feed and the fallbacks for a bad date, missing syndication tags
 * and an unreachable site. It also covers the store's insert, update and read rules.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevan.blogg.RSS.Article;
import com.pelmevan.blogg.RSS.ArticleList;
import com.pelmevan.blogg.RSS.RSSHandler;
import com.pelmevan.blogg.RSS.RSSSync;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** The parser's and the store's rules that the sync and the list rest on. */
public class RulesTest extends AppTest {

	private static final String FEED = "http://localhost:8780/feed";

	@Test
	public void parserReadsEachFieldAndTheInterval() {
		ArticleList feed = new RSSHandler().getLatestArticles(FEED);
		// 1800 seconds is periodSeconds / frequency, which endDocument computes from the sample's
		// syndication tags.
		assertEquals(1800, feed.updateFrequncy.intValue());
		assertEquals(3, feed.articles.size());
		Article spring = feed.articles.get(0);
		assertEquals("Spring is here", spring.getTitle());
		assertEquals("http://localhost:8780/2026/03/spring", spring.getUrl().toString());
		// Two category tags, joined by the parser.
		assertEquals("garden, weather", spring.getCategory());
		assertEquals("The first warm day.", spring.getDescription());
		assertEquals("<p>The first <b>warm</b> day.</p>", spring.getEncodedContent());
		assertEquals(1772355600000L, spring.getPubDate().getTime());
		// The second item has no content:encoded, so its content stays null.
		assertNull(feed.articles.get(1).getEncodedContent());
	}

	@Test
	public void unreadableDateIsTheFetchTimeAndNoSyndicationKeepsTheHour() throws Exception {
		// A feed with no syndication tags and a pubDate that the date format can't parse.
		Files.write(feed, ("<rss version=\"2.0\"><channel><item><title>Odd</title><link>http://localhost:8780/odd</link>"
				+ "<pubDate>someday</pubDate></item></channel></rss>").getBytes());
		long before = System.currentTimeMillis();
		ArticleList list = new RSSHandler().getLatestArticles(FEED);
		// endDocument leaves the interval alone when no period was read, so 3600 is the value
		// ArticleList starts with.
		assertEquals(3600, list.updateFrequncy.intValue());
		long date = list.articles.get(0).getPubDate().getTime();
		// The item kept the fetch time it was given at its start tag.
		assertTrue(date >= before && date <= System.currentTimeMillis());
	}

	@Test
	public void unreachableFeedGivesAnEmptyList() {
		// openStream fails, the exception is caught, and an empty list with the starting interval
		// comes back.
		site.stop();
		ArticleList list = new RSSHandler().getLatestArticles(FEED);
		assertTrue(list.articles.isEmpty());
		assertEquals(3600, list.updateFrequncy.intValue());
	}

	@Test
	public void storeAddsUpdatesAndKeepsTheReadState() {
		Date date = new Date(1000);
		// A new link is inserted and returns true; the same values again differ in nothing and
		// return false.
		assertTrue(dh.addOrUpdatePost("A", "a", "http://localhost:8780/a", "x", date, null));
		assertFalse(dh.addOrUpdatePost("A", "a", "http://localhost:8780/a", "x", date, null));
		int id = dh.selectBlogs(false, 1).get(0).getId();
		dh.markAsRead(id);
		// Only the description changed, so the row is updated; read was not part of the update and
		// stays 1.
		assertTrue(dh.addOrUpdatePost("A", "b", "http://localhost:8780/a", "x", date, null));
		Article a = dh.selectBlog(id);
		assertEquals("b", a.getDescription());
		assertTrue(a.isRead());
		assertEquals(0, dh.countUnreadItems());
	}

	@Test
	public void storeOrdersNewestFirstWithinTheLimitAndKnowsTheLastRead() throws Exception {
		// Stores the feed's three posts; none has a readdate yet, so GetLatestId gives 0.
		RSSSync.ScheduleSync(context);
		assertEquals(0, dh.GetLatestId());
		List<Article> two = dh.selectBlogs(false, 2);
		assertEquals(2, two.size());
		assertEquals("Spring is here", two.get(0).getTitle());
		assertEquals("A winter walk", two.get(1).getTitle());

		dh.markAsRead(two.get(1).getId());
		// Waits so that the two readdate values differ and the later mark wins.
		Thread.sleep(5);
		dh.markAsRead(two.get(0).getId());
		assertEquals(two.get(0).getId(), dh.GetLatestId());
		assertEquals("garden, weather", dh.getKeywordsOfId(dh.GetLatestId()));
		// Two of the three posts were marked read, leaving one unread.
		assertEquals(1, dh.selectBlogs(true, 100).size());
	}
}
