/*
 * Settings screen built from R.xml.preferences; leaving it calls InitialSetup.SetupSync, which in
 * the tests sets or clears the background sync alarm.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * The auto-update choice takes effect when the screen closes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		InitialSetup.SetupSync(this);
	}
}
