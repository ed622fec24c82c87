/*
 * Opens one stored post. It reads the post's id from the starting intent and loads the row through
 * DataHelper. It then shows the title and the HTML, and only after that stamps the post read.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.RSS.Article;

/**
 * Shows one post, whose id FeedList puts under "id" in a Bundle under EXTRA_INTENT, and marks it
 * read.
 */
public class ShowDescription extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_description);

		// The id travels in a nested Bundle, not as a plain extra.
		int id = getIntent().getBundleExtra(Intent.EXTRA_INTENT).getInt("id");
		DataHelper dh = DataHelper.getDataHelper(getApplicationContext());
		Article article = dh.selectBlog(id);

		((TextView)findViewById(R.id.title)).setText(article.getTitle());
		// The full content when the feed gives it, else the description.
		String html = article.getEncodedContent();
		if(html == null || html.length() == 0) html = article.getDescription();
		((WebView)findViewById(R.id.content)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		// Sets both read and readdate, which makes this post GetLatestId's answer until another
		// post is opened.
		dh.markAsRead(id);
	}
}
