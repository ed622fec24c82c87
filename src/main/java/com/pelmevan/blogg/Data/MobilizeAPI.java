/*
 * Asks the site's version API about the running app's version and returns the answer as a
 * five-element array. Instans stores the application context on the one shared instance, and it
 * must run before GetVersion. GetVersion builds the request from the maindomain and version_api
 * strings, with the current version URL-encoded into the latter.
 */
package com.pelmevan.blogg.Data;

import android.content.Context;

import com.pelmevan.blogg.wis_charlieswinning_feed_nu.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The site's version API. Its answer is one line of fields separated by |: level (major, minor,
 * micro or none), newest version, a note, the version asked and the ad ratio.
 */
public class MobilizeAPI {

	private static final MobilizeAPI instance = new MobilizeAPI();
	private Context ctx;

	public static MobilizeAPI Instans(Context ctx){
		instance.ctx = ctx.getApplicationContext();
		return instance;
	}

	/**
	 * The answer's five fields; those it lacks stay null. Null when the request fails.
	 */
	public String[] GetVersion(String currentVersion){
		String[] version = new String[5];
		try {
			String uri = ctx.getString(R.string.maindomain) + String.format(ctx.getString(R.string.version_api), URLEncoder.encode(currentVersion, "UTF-8"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(uri).openStream(), "UTF-8"));
			// split takes a regex, so the | is escaped; Java drops trailing empty fields, so
			// "a|b||" gives two fields.
			String[] fields = reader.readLine().split("\\|");
			reader.close();
			// Copies at most five fields: "a|b|c" leaves the last two entries null, and fields
			// past the fifth are dropped.
			System.arraycopy(fields, 0, version, 0, Math.min(fields.length, version.length));
			return version;
		} catch (Exception e) {
			Logger.Log(ctx, "Could not get version " + e.getMessage());
			return null;
		}
	}
}
