/*
 * Start screen that tracks analytics page views, shows a layout whose header and start buttons
 * both open FeedList, and can add an ad view. On a first run with network access, it schedules
 * sync alarms, blocks the screen with a progress dialog and runs the initial RSS sync on a new
 * thread. The sync result is posted back through the activity's Handler to the main thread. There
 * the first-run flag is cleared on success, the dialog is dismissed and the upgrade check runs. On
 * later launches only the upgrade check runs, and only when online.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.RSSSync;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartScreen extends Activity {
	GoogleAnalyticsTracker feed_tracker;

		
	private final Handler handler = new Handler();
	String domain = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page path prefix for analytics, derived from the main domain
		domain = getString(R.string.maindomain).replace("http://", "/");
		feed_tracker = GoogleAnalyticsTracker.getInstance();
		feed_tracker.start(getString(R.string.feed_tracker), this);
		feed_tracker.trackPageView(domain + "/HomeScreen");
		
		// This must run before initView calls setContentView, or Android rejects the window
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initView();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key defaults to true, so a fresh install counts as a first run. The flag is
		// only cleared after a successful sync, so an offline launch or a failed sync repeats the
		// setup next time.
		if(settings.getBoolean(getString(R.string.prefkey_IsFirstRun), true)){
			if(RSSSync.isOnline(this)){
				Alarms.cancel(getApplicationContext());
				Alarms.scheduleRSSSync(getApplicationContext());
				// The dialog cannot be cancelled, so the screen stays blocked until
				// onInitialSyncResult dismisses it.
				showProgress();
				// The Handler was created with the activity on the main thread, so the later
				// result callback runs there too.
				InitialSetup(handler, this);
			}
		} else {
			if(RSSSync.isOnline(this)){
				InitialSetup.CheckUpgrades(this);
			}
		}
	}

	private static void InitialSync(Handler handler, Context context) {
		// Runs on the background thread started by performOnBackgroundThread. The blocking sync
		// result is forwarded unchanged to sendResult.
		sendResult(RSSSync.InitialSync(context), handler, context);
	}

	public static Thread InitialSetup(final Handler handler,
			final Context context) {
		final Runnable runnable = new Runnable() {
			public void run() {
				InitialSync(handler, context);
			}
		};
		return performOnBackgroundThread(runnable);
	}

	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	/**
	 * With a null handler or context nothing is posted, and the dialog from showProgress stays
	 * open. The context must be a StartScreen because of the cast in the posted Runnable.
	 */
	private static void sendResult(final Boolean result, final Handler handler, final Context context) {
		if (handler == null || context == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				((StartScreen) context).onInitialSyncResult(result);
			}
		});
	}

	private void onInitialSyncResult(Boolean result) {
		// A failure keeps the first-run flag true, so the next launch retries the whole initial
		// setup.
		if (result == false) {
			Logger.Log(getApplicationContext(), "initial sync failed");
		} else {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putBoolean(getString(R.string.prefkey_IsFirstRun), false);
			prefEditor.commit();
		}
		hideProgress();
		// Runs whether the sync succeeded or failed.
		InitialSetup.CheckUpgrades(this);
	}

	protected void showProgress() {
		// Id 0 pairs with dismissDialog(0). onCreateDialog ignores the id, so every id yields the
		// same progress dialog.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.first_time_settings));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	protected void hideProgress() {
		dismissDialog(0);
	}

	private void initView() {
		setContentView(R.layout.start_screen);

		// Ads are added only when the publisher string is non-empty.
		if (getString(R.string.appowner_publisher).length() > 0)
			setupAds(getString(R.string.feedDescription));
				
		Button btnStartReading = (Button)findViewById(R.id.btnStartReading);
	
		final ImageButton headerButton = (ImageButton) findViewById(R.id.HeaderButton);
		headerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 Intent intent = new Intent(view.getContext(), FeedList.class);
				 startActivity(intent);
			}
		});
		
		btnStartReading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 Intent intent = new Intent(view.getContext(), FeedList.class);
				 startActivity(intent);
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs each time the menu is shown, so toggling the debug preference takes effect without
		// recreating the menu.
		menu.findItem(R.id.Screenshot).setVisible(settings.getBoolean(getString(R.string.prefkey_debugmode), false));
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.start_menu, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case R.id.Screenshot:
				ScreenDumper.ScreenShot(this, getWindow(), getWindowManager().getDefaultDisplay());
				return true;

		case R.id.settings:
			showSettings();
			return true;

		case R.id.sync_now:
			syncnow();
			return true;

		case R.id.about:
			try {
				AboutDialogBuilder.create(this).show();
			} catch (PackageManager.NameNotFoundException e) {
				Logger.Log(this,
						"Could not create about menu " + e.getMessage());
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}


	/**
	 * Posts the given entity to the URL and returns the raw response body stream, which the caller
	 * has to read and close. Any network or URI error propagates as an exception.
	 */
	public InputStream Upload(String URL, HttpEntity bytesToSend)
			throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(URL);

		post.setHeader("Content-Type", "bitmap; charset=utf-8");
		post.setURI(new URI(URL));
		post.setEntity(bytesToSend);
		HttpResponse response = httpClient.execute(post);
		return response.getEntity().getContent();
	}

	private void showSettings() {
		Intent PreferencesActivity = new Intent(this.getBaseContext(),
				Preferences.class);
		startActivity(PreferencesActivity);
	}

	private void syncnow() {
		Alarms.scheduleUpdateNowSync(this);
	}
	
	private void setupAds(String description) {
		// Create the adView
		MyAdMob mMyAdMob = new MyAdMob(this, description);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.adContainer);
		rl.addView(mMyAdMob);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tracker started in onCreate.
		feed_tracker.stop();
	}
	
}
