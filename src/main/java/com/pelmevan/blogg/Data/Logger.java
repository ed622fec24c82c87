/*
 * Sends debug messages to the Android log with the app_name string as the tag, so every message of
 * the app shares one tag.
 */
package com.pelmevan.blogg.Data;

import android.content.Context;

import com.pelmevan.blogg.wis_charlieswinning_feed_nu.R;

public class Logger {

	/**
	 * Writes the message to the Android log, tagged with the app's name.
	 */
	public static void Log(Context ctx, String message){
		android.util.Log.d(ctx.getString(R.string.app_name), message);
	}
}
