/*
 * Builds the About dialog: a text view holding the app version, the about text and, when the
 * display_credits resource parses as true, a credits line, with links made clickable.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutDialogBuilder {
	/**
	 * Throws if the package manager cannot find this app's own package info; FeedList catches and
	 * logs that.
	 */
	public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException {
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		String about = String.format(context.getString(R.string.about_app_title), context.getString(R.string.app_name));
		String version = String.format(context.getString(R.string.version_number), versionName);
		String aboutText = context.getString(R.string.about_text);
		String credits = "";
		if (Boolean.parseBoolean(context.getString(R.string.display_credits))) {
			// The blank-line separator is added only when there is about text to separate from the
			// credits.
			if(aboutText.length() > 0) credits =  "\n\n";
			credits += context.getString(R.string.about_feed);
		}
		TextView tv = new TextView(context);
		SpannableString linkable = new SpannableString(aboutText + credits);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(version + "\n\n" + linkable);
		// Scans the final text for web addresses, emails, phone numbers and map addresses and
		// turns them into links.
		Linkify.addLinks(tv, Linkify.ALL);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(about)
		.setCancelable(true)
		.setIcon(R.drawable.icon)
		.setPositiveButton(context.getString(android.R.string.ok), null)
		.setView(tv);
		return builder.create();
	}
}
