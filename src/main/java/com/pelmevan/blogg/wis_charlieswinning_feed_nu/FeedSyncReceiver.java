/*
 * Receives the sync alarms set by Alarms and runs the feed sync on a new thread, keeping network
 * and database work off the thread that delivers the broadcast.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.RSSSync;

public class FeedSyncReceiver extends BroadcastReceiver {

	private Context ctx = null;
	NotificationManager nm;
	private String _feedUri;
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		Logger.Log(ctx, "Repeating alarm triggered" );
		// Expects the message extra that Alarms always attaches; any other value does nothing.
		String data =intent.getStringExtra("message");                 
		
		if(data.equals("backgroundsync")){			
			syncRSS();
		}

		if(data.equals("syncnow")){			
			syncRSS();
		}
	}

	private void syncRSS(){
		Logger.Log(ctx, "Syncing rss..." );
		// Built here only for the log line; RSSSync derives the same URI itself.
		_feedUri = ctx.getString(R.string.maindomain) + ctx.getString(R.string.feed);
		Logger.Log(ctx, "FEEDURI: " + _feedUri);
		
		Runnable runnable = new Runnable() {
			public void run() {
				RSSSync.ScheduleSync(ctx);	
			}
		};			

		// The thread keeps the stored context, and onReceive returns before the sync ends.
		Thread thread = new Thread(null, runnable, "MagentoBackground");
		thread.start();  
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null-checks the network info, so having no active network returns false.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}	

}
