/*
 * Fetches the blog feed over the network, stores each article through the data helper and notifies
 * the user of unread items. Both public entry points follow the same path: check connectivity,
 * parse the feed whose address is built from two string resources, then hand the result to
 * returnRes. returnRes runs even when the fetch failed or the device is offline. It also writes
 * the feed's update interval into preferences and reschedules the background alarm, so each sync
 * sets up the next one.
 */
package com.pelmevan.blogg.RSS;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.wis_charlieswinning_feed_nu.FeedList;
import com.pelmevan.blogg.wis_charlieswinning_feed_nu.InitialSetup;
import com.pelmevan.blogg.wis_charlieswinning_feed_nu.R;

import java.net.URL;
import java.util.Date;

public class RSSSync {

	/**
	 * Returns true whenever loadBlogsThread returns normally; fetch failures are caught inside it,
	 * so false only follows an exception raised while storing results or scheduling.
	 */
	public static Boolean InitialSync(Context ctx){	
		Logger.Log(ctx, "Initial rss sync..." );
		try {
			loadBlogsThread(ctx);
			return true;
		} catch (Exception e) {
			Logger.Log(ctx, "could not make initial blog sync " + e.getMessage());
			return false;
		}		
	}

	/**
	 * Does the same work as InitialSync, but any exception escapes to the caller, such as the
	 * thread started by FeedSyncReceiver.
	 */
	public static void ScheduleSync(Context ctx){		
		Logger.Log(ctx, "Schedule rss sync..." );
		loadBlogsThread(ctx);
	}


	private static String GetFeedUri(Context ctx){
		return ctx.getString(R.string.maindomain) + ctx.getString(R.string.feed);
	}
	
	
	/**
	 * Runs on the calling thread, doing network and then database work in turn.
	 */
	private static void loadBlogsThread(Context ctx) {
		// Starts as an empty list with the default interval of 3600, so returnRes still gets a
		// value when offline or when fetching throws.
		ArticleList res = new ArticleList();
		Logger.Log(ctx, "Fetching...");
		try {
			if(isOnline(ctx) == true){
				res = getFeed(ctx, GetFeedUri(ctx)); 
				if(res != null)
					if(res.articles.size() > 0) Logger.Log(ctx, "Feed is not null");							
			}else{
				Logger.Log(ctx, "Internet connection NOT found");				
			}
		} catch (Exception e) {
			Logger.Log(ctx, "Kunde inte synca - " + e.getMessage());			
		}

		returnRes(ctx, res);
	}


	public static boolean isOnline(Context ctx) {		
		try{
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If there is no active network, getActiveNetworkInfo returns null and the resulting
			// exception is caught, so the method reports false.
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}catch(Exception e){return false;}
	}	

	private static  ArticleList getFeed(Context ctx, String urlString) { 
		RSSHandler rh = new RSSHandler(); 
		return rh.getLatestArticles(urlString);		
	} 



	/**
	 * Persists the interval and reschedules first, then saves the articles; a notification appears
	 * only if at least one post was added or changed and the unread count is positive.
	 */
	private static  void returnRes(Context ctx, ArticleList articles) {
		DataHelper dh = DataHelper.getDataHelper(ctx);
		if (articles == null) articles = new ArticleList();


		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		SharedPreferences.Editor editor = pref.edit();
		// Stored as a string because Alarms reads this key with getString and parses it; for
		// example 3600 becomes a repeating alarm every 3,600,000 ms.
		editor.putString(ctx.getString(R.string.prefkey_updateinterval), articles.updateFrequncy.toString());
		editor.commit();
		
		// Must follow the commit above so the rescheduled alarm uses the freshly stored interval.
		InitialSetup.SetupSync(ctx);
		
		if (articles != null && articles.articles.size() > 0) {			 
			Integer updatedPosts = 0;

			for (int i = 0; i < articles.articles.size(); i++) {
				String title = articles.articles.get(i).getTitle();
				String description = articles.articles.get(i).getDescription();
				URL url = articles.articles.get(i).getUrl();
				String category = articles.articles.get(i).getCategory();
				Date pubDate = articles.articles.get(i).getPubDate();
				String encodedContent = articles.articles.get(i).getEncodedContent();

				Logger.Log(ctx, "Saving/Updating post: " + title);
				// A true result counts toward updatedPosts; url must be non-null because toString
				// is called on it.
				Boolean updateTrigger = dh.addOrUpdatePost(title, description, url.toString(), category, pubDate, encodedContent);

				if(updateTrigger == true) updatedPosts ++;
			}

			// Example: if one post changed and five items are unread overall, the notification
			// shows the count 5 inserted into the new_items format.
			if(updatedPosts > 0){
				Integer unreadCount = dh.countUnreadItems();
				if(unreadCount  > 0)
					showMessage(ctx, ctx.getString(R.string.app_name), String.format(ctx.getString(R.string.new_items), unreadCount.toString()));
			}
		}else{
			Logger.Log(ctx, "no new feeds!");
		}
	}

	/**
	 * Builds a notification that opens FeedList when tapped, flashes the lights, uses default
	 * sound and vibration, and clears itself when tapped.
	 */
	private static void showMessage(Context ctx, String title, String message) {
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(ctx, FeedList.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		Notification notification = new Notification(R.drawable.icon, message, 
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.setLatestEventInfo(ctx, title, message, contentIntent);
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(1, notification);
	}
}
