package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Common surface for ad adapters: initialize, load per format, mute, and show a loaded ad.
 */
public abstract interface AdAdapter {
	
	public abstract void initialize(Context context, String s, ads.AdConfig adconfig, manager.AdLoadListener adloadlistener);

	public abstract void loadBanner(Context context, RelativeLayout relativelayout, ads.AdPlacement adplacement, int i, int j, BannerCallback bannercallback);

	public abstract void loadInterstitial(Context context, ads.AdPlacement adplacement, AdLoadCallback adloadcallback);

	public abstract void loadRewarded(Context context, ads.AdPlacement adplacement, RewardedAdLoadCallback rewardedadloadcallback);

	public abstract void setMute(Context context, boolean flag, manager.AdLoadListener adloadlistener);

	/**
	 * BaseAdAdapter looks the ad up by the third string and puts the second into the error as its
	 * ad unit id.
	 */
	public abstract void showAd(Activity activity, String s, String s1);
}
