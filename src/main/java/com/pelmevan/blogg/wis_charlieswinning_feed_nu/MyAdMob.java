/*
 * Ad banner that picks one of two publisher ids at random using a stored ratio, styles itself from
 * color resources, and requests an ad with the given keywords as its last step.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.util.Random;

public class MyAdMob extends AdView{

	public MyAdMob(Activity context, String keywords) {
		super(context);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Percent chance, from 1 to 100, of using the feed publisher; it defaults to 33 until
		// CheckUpgrades stores a value.
		Integer ratio = Integer.parseInt(pref.getString(context.getString(R.string.prefkey_credsRatio), "33"));
		
		Boolean useFeedPublisherChecked = false;
		// Example: with a ratio of 33, a draw from 1 to 33 picks the feed publisher, about one
		// time in three.
		if(getRandomInt(1, 100) <= ratio)
			useFeedPublisherChecked = true;
		
		// The listener only logs each outcome and then defers to the default handling.
		this.setAdListener(new SimpleAdListener() {
			@Override
			public void onFailedToReceiveAd(AdView view) {
				Log.d("AdListener", "onFailedToReceiveAd: " + view.toString());
				super.onFailedToReceiveAd(view);
			}

			@Override
			public void onFailedToReceiveRefreshedAd(AdView view) {
				Log.d("AdListener", "onFailedToReceiveRefreshedAd: " + view.toString());
				super.onFailedToReceiveRefreshedAd(view);
			}

			@Override
			public void onReceiveAd(AdView view) {
				Log.d("AdListener", "onReceiveAd: " + view.toString());
				super.onReceiveAd(view);
			}

			@Override
			public void onReceiveRefreshedAd(AdView view) {
				Log.d("AdListener", "onReceiveRefreshedAd: " + view.toString());
				super.onReceiveRefreshedAd(view);
			}
		});

		setBackgroundColor(getResources().getColor(R.color.admobBackgroundColor));
		setPrimaryTextColor(getResources().getColor(R.color.admobPrimaryTextColor));
		setSecondaryTextColor(getResources().getColor(R.color.admobSecondaryTextColor));
		setRequestInterval(15);
		setVisibility(VISIBLE);
		setEnabled(true);		

		com.admob.android.ads.AdManager.setTestDevices( new String[] {
				"emulator"             // Android emulator
		});

		// The publisher id is set globally before ChangeKeyWords requests the ad, so the request
		// uses the chosen id.
		if(useFeedPublisherChecked)
			com.admob.android.ads.AdManager.setPublisherId(context.getString(R.string.feed_publisher));
		else
			com.admob.android.ads.AdManager.setPublisherId(context.getString(R.string.appowner_publisher));
		ChangeKeyWords(keywords);
	}



	public static int getRandomInt(int min, int max) {
		// Seeded from the current time on every call.
		Random random = new Random(System.currentTimeMillis());
		// Bounds are inclusive: min 1 and max 100 give nextInt(100), which ranges from 0 to 99 and
		// is shifted to 1 to 100.
		return random.nextInt(max - min + 1) + min;
	}

	/**
	 * Replaces the keywords and asks for a new ad straight away.
	 */
	public void ChangeKeyWords(String keywords) {
		setKeywords(keywords);	
		requestFreshAd();
	}	

}
