/*
 * Launches the app the way the phone does, through the package's launch intent, and waits until
 * the first-run sync has cleared IsFirstRun. It then prints every text and content description on
 * the screen, followed by the number of stored posts.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevan.blogg.Data.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the manifest's launcher activity under Robolectric, as a phone does, with the site
 * stand-in up; prints what the screen shows once the first-run sync is done. Only the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the manifest's intent, so no screen is named here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Polls with AppTest.waitFor, which also runs the main looper that the sync reports back
		// on.
		AppTest.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.prefkey_IsFirstRun), true));
		print(screen.getWindow().getDecorView());
		System.out.println(DataHelper.getDataHelper(app).countAllItems() + " posts stored by the first-run sync");
	}

	private static void print(View view) {
		// Depth first: a TextView prints its text, any other view with a content description
		// prints it in brackets, and children follow their parent.
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		else if (view.getContentDescription() != null) System.out.println("[" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
