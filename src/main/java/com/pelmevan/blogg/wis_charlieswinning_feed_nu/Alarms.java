/*
 * Schedules and cancels the alarms that wake FeedSyncReceiver to sync the feed. Intervals are
 * given in seconds and converted to milliseconds. Every alarm is built from the same PendingIntent
 * and differs only in its message extra.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Alarms {   
    /**
     * Sets a repeating alarm only when the auto-update preference is on; with the default "3600",
     * the first sync fires an hour from now and then about hourly.
     */
    static void scheduleRSSSync(Context context) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	Boolean autoSync = pref.getBoolean(context.getString(R.string.prefkey_autoupdate), false);
    	
    		if(autoSync == true){
    			Integer interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(context.getString(R.string.prefkey_updateinterval), "3600")); 
    			Alarms.setRepeatAlarm(context, interval, "backgroundsync");
    		}
    }
    
    
    /**
     * Fires once, one second from now, with the message syncnow.
     */
    static void scheduleUpdateNowSync(Context context) {
    	Alarms.setOneTimeAlarm(context, 1, "syncnow");
	}
    
    
    /**
     * Rebuilds the matching PendingIntent in order to cancel it; because extras do not affect
     * PendingIntent identity, this cancels whichever alarm was last set through this class.
     */
    static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context, "backgroundsync");
        alarmManager.cancel(pendingIntent);
    }
    
    public static void setOneTimeAlarm(Context context, int interval, String message) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context, message);
        // interval * 1000 is int arithmetic, so intervals must stay under about 2,147,483 seconds
        // for the product to stay positive.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000, pendingIntent);
    }
    
	
    public static void setRepeatAlarm(Context context, int interval, String message) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context, message);
        // Inexact repeating lets the system batch wake-ups, so syncs may drift from the exact
        // interval.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                                         System.currentTimeMillis() + interval * 1000,
                                         interval * 1000,
                                         pendingIntent);
    }
    
    private static PendingIntent createPendingIntent(Context context,String message) {
        Intent intent = new Intent(context, FeedSyncReceiver.class);
        intent.putExtra("message", message);
        // Request code 0 and FLAG_UPDATE_CURRENT make repeated calls reuse one PendingIntent and
        // replace its message extra with the newest value, so setting either alarm replaces the
        // other.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
