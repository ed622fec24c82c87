package com.admob.android.ads;

/**
 * Stand-in for the old AdMob SDK's listener: each event does nothing unless overridden.
 */
public class SimpleAdListener {

	public void onFailedToReceiveAd(AdView view) {
	}

	public void onFailedToReceiveRefreshedAd(AdView view) {
	}

	public void onReceiveAd(AdView view) {
	}

	public void onReceiveRefreshedAd(AdView view) {
	}
}
