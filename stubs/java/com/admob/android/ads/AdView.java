package com.admob.android.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Stand-in for the old AdMob SDK's ad view, which can't be had here. No ad service is rebuilt:
 * each request is logged and told to the listener as failed.
 */
public class AdView extends RelativeLayout {

	private SimpleAdListener listener;
	private String keywords;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(SimpleAdListener listener) {
		this.listener = listener;
	}

	public void setPrimaryTextColor(int color) {
	}

	public void setSecondaryTextColor(int color) {
	}

	public void setRequestInterval(int seconds) {
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * This stub always reports failure, unlike the SDK, which fetches an ad.
	 */
	public void requestFreshAd() {
		Log.i("AdView", "ad request for " + AdManager.publisherId + " with keywords: " + keywords);
		if (listener != null) listener.onFailedToReceiveAd(this);
	}
}
