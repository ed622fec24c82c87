package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old analytics SDK: it sends nothing and writes each page view to the log.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String account, Context context) {
		this.account = account;
	}

	/**
	 * This stub only logs, unlike the real tracker, which queues the view for dispatch.
	 */
	public void trackPageView(String page) {
		Log.i("GoogleAnalyticsTracker", account + " page view: " + page);
	}

	public void stop() {
	}
}
