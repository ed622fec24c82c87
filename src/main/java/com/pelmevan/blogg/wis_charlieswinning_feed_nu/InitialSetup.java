/*
 * Helpers for sync setup and the throttled upgrade check. SetupSync rebuilds the background alarm.
 * CheckUpgrades runs at most once per postponement window, which is stored in preferences as a
 * deadline in epoch seconds. It pushes the deadline an hour ahead first, then asks the version
 * API, may show an update dialog, and stores the ad ratio that MyAdMob reads.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.MobilizeAPI;

public class InitialSetup {

	public static boolean IsFirstTime(){
		return true;
	}

	/**
	 * Cancels before scheduling so a changed interval replaces the old alarm instead of leaving it
	 * running.
	 */
	public static void SetupSync(Context ctx){
			Alarms.cancel(ctx);			
			Alarms.scheduleRSSSync(ctx);
	}



	public static Integer ThisSeconds(){
		// Current time in whole seconds since the epoch, cast to int.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static void CheckUpgrades(Context ctx){			
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default of 0 means the first call always passes the check.
		int lastPost = Integer.parseInt(pref.getString(ctx.getString(R.string.prefkey_lastpostphone), "0"));

		if(ThisSeconds() >= lastPost){
			// The deadline moves forward before the network call, so a failing or slow check is
			// not retried for an hour.
			postphone(ctx, 60*60);
			Boolean isFeedHost = ctx.getString(R.string.apphost).equals("feed");
			try {							
				String currentAppVersion = ctx.getPackageManager().getPackageInfo("com.pelmevan.blogg.wis_charlieswinning_feed_nu", PackageManager.GET_META_DATA).versionName;					
				String[] version = MobilizeAPI.Instans(ctx).GetVersion(currentAppVersion);
				if(version != null){
					// All three levels show the same dialog built from elements 1 and 2, and only
					// when apphost is feed.
					if(isFeedHost == true && version[0].equals("major"))
						versionMessage(ctx, String.format(ctx.getString(R.string.updatedialog), version[1], version[2]));
					else if(isFeedHost == true && version[0].equals("minor"))
						versionMessage(ctx, String.format(ctx.getString(R.string.updatedialog), version[1], version[2]));	
					else if(isFeedHost == true && version[0].equals("micro"))
						versionMessage(ctx, String.format(ctx.getString(R.string.updatedialog), version[1], version[2]));

					// Element 4 must be a decimal integer; it becomes the credsRatio preference
					// that MyAdMob reads.
					if(version[4] != null){
						Integer ratio = Integer.parseInt(version[4]);

						SharedPreferences.Editor editor = pref.edit();
						editor.putString(ctx.getString(R.string.prefkey_credsRatio), ratio.toString());
						editor.commit();
					}
				}					
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}			
	}

	private static void versionMessage(final Context ctx,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setMessage(message)
    	       .setPositiveButton(ctx.getString(R.string.download), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	       		String uri = ctx.getString(R.string.maindomain) + String.format(ctx.getString(R.string.upgrade), "web");
    	       		Intent intent = new Intent(Intent.ACTION_VIEW);
    	       		intent.setData(Uri.parse(uri));
    	       		ctx.startActivity(intent);       		
    	        	dialog.cancel();
    	           }
    	       })
    	       .setNegativeButton(ctx.getString(R.string.skip), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // Skip replaces the one-hour deadline with one four hours away (14400 s).
    	        	   postphone(ctx, 14400);
    	        	   dialog.cancel();
    	           }
    	       });
    	builder.create().show();
}


/**
 * Example: at 1000 seconds with a delay of 3600, the stored deadline is the string 4600.
 */
private static void postphone(Context ctx, int delay){
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
	SharedPreferences.Editor editor = pref.edit();
	editor.putString(ctx.getString(R.string.prefkey_lastpostphone), Integer.valueOf(ThisSeconds() + delay).toString());
	editor.commit();
}


}
