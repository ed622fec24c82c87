/*
 * Base for the Robolectric tests. Before each test it starts a new local site serving a temporary
 * copy of stubs/server/feed.xml, and it stops the site afterwards. It also gives tests helpers
 * that run the main looper and read preferences, alarms and the sync's notification.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import site.BlogSite;

/**
 * The app in Robolectric with the site stand-in on localhost:8780, serving a copy of the sample
 * feed that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Made from this test's Application, so getDataHelper replaces any helper bound to another
	 * one.
	 */
	protected final DataHelper dh = DataHelper.getDataHelper(context);
	protected Path feed;
	protected BlogSite site;

	@Before
	public void startSite() throws Exception {
		// A temporary copy, so a test may rewrite the feed without touching the sample file.
		feed = Files.createTempFile("feed", ".xml");
		Files.write(feed, Files.readAllBytes(Paths.get("stubs/server/feed.xml")));
		site = new BlogSite(feed, "1.0", "", "33");
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/** Runs the main looper until done, as the phone's UI thread would. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up with a failed assertion after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs what was posted to the main looper, such as results handed back from background
			// work.
			idle();
			// A short pause lets background threads move on between polls.
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	protected final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/** The sync's notification, which has the fixed id 1. */
	protected Notification notification() {
		return shadowOf(notifications).getNotification(1);
	}
}
