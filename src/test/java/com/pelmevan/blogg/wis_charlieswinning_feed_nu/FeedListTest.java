/*
 * Drives the post list and the start screen through Robolectric against the local three-post feed.
 * It covers rows, read state, menu actions, the about dialog, the settings screen and the debug
 * screenshot. syncedList fills the store with a direct sync before the activity opens, while tests
 * that open FeedList alone start from an empty store. Row views are built straight from the list's
 * adapter.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelmevan.blogg.RSS.RSSSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class FeedListTest extends AppTest {

	private FeedList syncedList() {
		// The sync has stored the feed's three posts by the time it returns, before the activity
		// opens.
		RSSSync.ScheduleSync(context);
		return Robolectric.setupActivity(FeedList.class);
	}

	private static View row(FeedList list, int position) {
		// Builds the row as the ListView would, with no old view to reuse.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static TextView title(View row) {
		return (TextView) row.findViewById(R.id.contactname);
	}

	private static boolean bold(View row) {
		Typeface typeface = title(row).getTypeface();
		// Bold only when the title's typeface has exactly the bold style; a null typeface counts
		// as plain.
		return typeface != null && typeface.getStyle() == Typeface.BOLD;
	}

	private static int icon(View row) {
		// The resource id the row icon's drawable was made from, e.g. R.drawable.item_icon for an
		// unread post.
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(FeedList list, int id) {
		return list.findViewById(id).getVisibility();
	}

	@Test
	public void startScreenShowsItsButtonsAndAnAdAndTracksTheView() {
		// Skips the first-run path and sets credsRatio to 100 before the screen reads it.
		prefs().edit().putBoolean("IsFirstRun", false).putString("credsRatio", "100").commit();
		StartScreen start = Robolectric.setupActivity(StartScreen.class);

		assertEquals("Start reading", ((TextView) start.findViewById(R.id.btnStartReading)).getText());
		start.findViewById(R.id.HeaderButton).performClick();
		// Both the header and the start button open the list.
		assertEquals(FeedList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.btnStartReading).performClick();
		assertEquals(FeedList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((android.view.ViewGroup) start.findViewById(R.id.adContainer)).getChildAt(0) instanceof MyAdMob);
		assertEquals("UA-0000000-1 page view: /localhost:8780/HomeScreen", ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg);
		// A ratio of 100 always picks the feed's publisher; the ad asks with the feed description.
		assertEquals("ad request for feed-publisher with keywords: blog, news", ShadowLog.getLogsForTag("AdView").get(0).msg);
	}

	@Test
	public void listShowsPostsNewestFirstUnreadBold() {
		FeedList list = syncedList();
		ListAdapter rows = list.getListAdapter();
		// Three posts, all unread right after the sync.
		assertEquals(3, rows.getCount());
		View first = row(list, 0);
		// Newest first: the top row is the post with the latest pubDate.
		assertEquals("Spring is here", title(first).getText().toString());
		assertTrue(bold(first));
		assertEquals(R.drawable.item_icon, icon(first));
		assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().startsWith("2026-03-01"));
		// With rows present, both empty messages are hidden.
		assertEquals(View.GONE, visibility(list, R.id.no_items_at_all));
		assertEquals(View.GONE, visibility(list, R.id.no_unread_items));
	}

	@Test
	public void tapOpensThePostWhichIsThenReadAndTargetsTheAds() {
		FeedList list = syncedList();
		View first = row(list, 0);
		// The list updates the tapped row view itself, as the icon check on that same view shows.
		list.getListView().performItemClick(first, 0, 0);
		assertEquals(R.drawable.is_read_icon, icon(first));

		Intent shown = shadowOf(list).getNextStartedActivity();
		// The intent the list started carries the post id for ShowDescription.
		ShowDescription post = Robolectric.buildActivity(ShowDescription.class, shown).setup().get();
		assertEquals("Spring is here", ((TextView) post.findViewById(R.id.title)).getText().toString());
		// This post has content:encoded, so its HTML is shown rather than the description.
		assertEquals("<p>The first <b>warm</b> day.</p>", shadowOf((android.webkit.WebView) post.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);

		// Opening the post set its readdate, so the last read id is the newest post's id.
		int id = dh.GetLatestId();
		assertEquals(dh.selectBlogs(false, 1).get(0).getId(), id);
		// A new list reads the stored read flag, so the row shows a plain title and the read icon.
		list = Robolectric.setupActivity(FeedList.class);
		assertFalse(bold(row(list, 0)));
		assertEquals(R.drawable.is_read_icon, icon(row(list, 0)));
		// The second ad request uses the categories of the last read post.
		assertTrue(ShadowLog.getLogsForTag("AdView").get(1).msg.endsWith("keywords: garden, weather"));
	}

	@Test
	public void hideReadAndTheEmptyMessages() {
		// No sync has run, so the store is empty and the no-items message shows.
		FeedList list = Robolectric.setupActivity(FeedList.class);
		assertEquals(View.VISIBLE, visibility(list, R.id.no_items_at_all));
		assertEquals(View.GONE, visibility(list, R.id.no_unread_items));

		list = syncedList();
		shadowOf(list).clickMenuItem(R.id.mark_all_as_read);
		assertEquals(0, dh.countUnreadItems());
		// hideread is still off, so all three rows stay, now plain.
		assertEquals(3, list.getListAdapter().getCount());
		assertFalse(bold(row(list, 2)));

		prefs().edit().putBoolean("hideread", true).commit();
		// Refreshing reloads with hideread on and leaves no rows; the store is not empty, so the
		// no-unread message shows instead.
		shadowOf(list).clickMenuItem(R.id.refresh_listview);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(View.GONE, visibility(list, R.id.no_items_at_all));
		assertEquals(View.VISIBLE, visibility(list, R.id.no_unread_items));

		// reset deletes every stored post, which brings back the no-items message.
		shadowOf(list).clickMenuItem(R.id.reset);
		assertEquals(0, dh.countAllItems());
		assertEquals(View.VISIBLE, visibility(list, R.id.no_items_at_all));
	}

	@Test
	public void aboutShowsTheVersionAndLinkedCredits() {
		shadowOf(Robolectric.setupActivity(FeedList.class)).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About Blog reader", shadowOf(about).getTitle());
		TextView text = (TextView) shadowOf(about).getView();
		// The dialog text begins with the app version.
		assertTrue(text.getText().toString().startsWith("Version 1.0\n\nReads the blog"));
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		// The first link in the credits points to the local site.
		assertEquals("http://localhost:8780", links[0].getURL());
	}

	@Test
	public void settingsTurnTheBackgroundSyncOnAndOff() {
		FeedList list = Robolectric.setupActivity(FeedList.class);
		shadowOf(list).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(list).getNextStartedActivity();
		// The intent that the menu item started is the one that opens the settings screen.
		ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class, settings).setup();
		CheckBoxPreference auto = (CheckBoxPreference) screen.get().findPreference("autoupdate");
		auto.setChecked(true);
		// Stopping the screen calls SetupSync, which with autoupdate on sets a repeating alarm;
		// with no sync run yet, the interval is one hour in milliseconds.
		screen.pause().stop();
		assertEquals(3600 * 1000, alarms().peekNextScheduledAlarm().interval);

		// Brought back to the front so that it can be stopped a second time.
		screen.restart().resume();
		auto.setChecked(false);
		screen.pause().stop();
		// With autoupdate off, stopping the screen leaves no alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** The options menu as the list builds and prepares it when it opens. */
	private static boolean screenshotShown(FeedList list) {
		// A menu outside the activity, so both callbacks can be run by hand and the item's
		// visibility read after prepare.
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.Screenshot).isVisible();
	}

	@Test
	public void screenshotOnlyInDebugMode() {
		FeedList list = Robolectric.setupActivity(FeedList.class);
		// With debugmode unset, the screenshot item is hidden.
		assertFalse(screenshotShown(list));

		prefs().edit().putBoolean("debugmode", true).commit();
		// The same activity shows the item once debugmode is on and the menu is prepared again.
		assertTrue(screenshotShown(list));
		shadowOf(list).clickMenuItem(R.id.Screenshot);
		// ScreenDumper names the file by the time, with a .png ending, in the files folder.
		File[] files = list.getFilesDir().listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, files.length);
		// A non-empty file shows that the bitmap was written.
		assertTrue(files[0].length() > 0);
	}
}
