/*
 * Exercises the feed sync through each of its entry points. These are the first start of
 * StartScreen, a screen turn during that first sync, the sync-now menu item, direct ScheduleSync
 * calls, and the background alarm with its receiver. Each test waits on the store or on the
 * IsFirstRun preference while the main looper runs.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.pelmevan.blogg.RSS.RSSSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

public class SyncTest extends AppTest {

	@Test
	public void firstStartSyncsTheFeedAndNotifies() throws Exception {
		Robolectric.setupActivity(StartScreen.class);
		// The first-run sync clears IsFirstRun when it is done.
		waitFor(() -> !prefs().getBoolean("IsFirstRun", true));

		// The progress dialog is gone once the sync has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, dh.countAllItems());
		Notification n = notification();
		// The ticker counts the unread posts.
		assertEquals("3 unread posts", n.tickerText);
		assertEquals(FeedList.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The feed's interval is kept as a string preference.
		assertEquals("1800", prefs().getString("updateinterval", null));
	}

	@Test
	public void turningTheScreenDuringTheFirstSyncStartsNoSecondSync() throws Exception {
		ActivityController<StartScreen> start = Robolectric.buildActivity(StartScreen.class).setup();
		// Switching to landscape and applying the change recreates the activity while the sync
		// runs.
		RuntimeEnvironment.setQualifiers("+land");
		start.configurationChange();
		waitFor(() -> !prefs().getBoolean("IsFirstRun", true));

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only one sync was started, although the activity was made twice.
		assertEquals(1, ShadowLog.getLogsForTag("Blog reader").stream().filter(log -> log.msg.equals("Initial rss sync...")).count());
	}

	@Test
	public void syncNowFiresTheReceiverWhichSyncs() throws Exception {
		FeedList list = Robolectric.setupActivity(FeedList.class);
		shadowOf(list).clickMenuItem(R.id.sync_now);
		// Sync now closes the list and leaves the work to an alarm.
		assertTrue(list.isFinishing());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals("syncnow", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
		// Firing the alarm delivers its intent to the receiver.
		alarms().fireAlarm(alarm);
		waitFor(() -> dh.countAllItems() == 3);
	}

	@Test
	public void onlyAChangedFeedNotifiesAgain() throws Exception {
		RSSSync.ScheduleSync(context);
		// Cleared so that the next check sees only a notification from the second sync.
		notifications.cancelAll();
		// Same feed again: addOrUpdatePost reports no change for any post, so nothing is posted.
		RSSSync.ScheduleSync(context);
		assertNull(notification());

		// Changing one post's text makes its update return true, so the sync notifies; the ticker
		// still counts all three unread posts.
		Files.write(feed, new String(Files.readAllBytes(feed)).replace("Snow along", "Ice on").getBytes());
		RSSSync.ScheduleSync(context);
		assertEquals("3 unread posts", notification().tickerText);
	}

	@Test
	public void autoUpdateSetsTheRepeatingAlarmAtTheFeedInterval() throws Exception {
		prefs().edit().putBoolean("autoupdate", true).commit();
		RSSSync.ScheduleSync(context);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// Repeats every 1800 seconds, the sample feed's interval, given in milliseconds.
		assertEquals(1800 * 1000, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("backgroundsync", fired.getStringExtra("message"));
		// Hands the alarm's intent to the receiver directly.
		new FeedSyncReceiver().onReceive(context, fired);
		waitFor(() -> dh.countAllItems() == 3);
	}
}
