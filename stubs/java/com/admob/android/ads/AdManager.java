package com.admob.android.ads;

/**
 * Stand-in for the old AdMob SDK's settings: it keeps the publisher id that the next request names.
 */
public class AdManager {

	static String publisherId;

	/**
	 * This stub ignores the list, unlike the SDK, where listed devices get test ads.
	 */
	public static void setTestDevices(String[] devices) {
	}

	public static void setPublisherId(String id) {
		publisherId = id;
	}
}
