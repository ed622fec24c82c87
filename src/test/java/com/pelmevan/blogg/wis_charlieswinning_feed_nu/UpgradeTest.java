/*
 * Tests the version check and the upload call of the start screens against a local blog site. Each
 * upgrade test uses laterStart to restart the shared site with a chosen newest version, then
 * starts an activity that runs the check. It then reads the dialog that was shown and the stored
 * next-check time, which nextCheckIn turns into seconds from now.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import site.BlogSite;

public class UpgradeTest extends AppTest {

	private StartScreen laterStart(String newest) throws Exception {
		// The old site must stop first, because the new one binds the same port 8780 and would
		// fail otherwise.
		site.stop();
		site = new BlogSite(feed, newest, "Faster sync.", "50");
		// This is set before setupActivity so that the activity sees it when it is created.
		prefs().edit().putBoolean("IsFirstRun", false).commit();
		return Robolectric.setupActivity(StartScreen.class);
	}

	private int nextCheckIn() {
		// The preference stores the next check time as a string, in the same seconds as
		// ThisSeconds, so subtracting now gives the seconds left; a missing value reads as 0.
		return Integer.parseInt(prefs().getString("lastpostphone", "0")) - InitialSetup.ThisSeconds();
	}

	@Test
	public void majorUpdateOffersTheDownloadAndStoresTheRatio() throws Exception {
		StartScreen start = laterStart("2.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2.0 is out. Faster sync.", shadowOf(dialog).getMessage());
		assertEquals("50", prefs().getString("credsRatio", null));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://localhost:8780/upgrade/web", shadowOf(start).getNextStartedActivity().getDataString());
	}

	@Test
	public void skipPostponesTheNextCheckFourHours() throws Exception {
		laterStart("1.0.1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Four hours is 14400 seconds; the delta of 1 allows for the clock to tick between storing
		// and reading.
		assertEquals(14400, nextCheckIn(), 1);
	}

	@Test
	public void upToDateShowsNothingAndAsksAtMostHourly() throws Exception {
		laterStart("1.0");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3600, nextCheckIn(), 1);

		// The site now reports 2.0, yet no dialog appears, because the check above set the next
		// one an hour out.
		laterStart("2.0");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCheckShowsNothingAndWaitsAnHour() {
		site.stop();
		Robolectric.setupActivity(FeedList.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3600, nextCheckIn(), 1);
	}

	@Test
	public void uploadPostsTheBytesAndReturnsTheReply() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/upload", exchange -> {
			byte[] reply = ("got " + exchange.getRequestBody().readAllBytes().length + " bytes").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			// Calling get() without create() skips onCreate, so no version check runs in this
			// test.
			StartScreen start = Robolectric.buildActivity(StartScreen.class).get();
			String url = "http://localhost:" + server.getAddress().getPort() + "/upload";
			BufferedReader reply = new BufferedReader(new InputStreamReader(start.Upload(url, new ByteArrayEntity(new byte[42]))));
			assertEquals("got 42 bytes", reply.readLine());
		} finally {
			server.stop(0);
		}
	}
}
