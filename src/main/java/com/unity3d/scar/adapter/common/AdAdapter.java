/*
 * Contract for an ad adapter: initialize and setMute take an AdLoadListener, each load method
 * reports through its own callback type, and showAd shows an ad already loaded for a placement id.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface AdAdapter {
	
	void initialize(Context context, String gameId, ads.AdConfig adConfig, manager.AdLoadListener adLoadListener);

	void loadBanner(Context context, RelativeLayout bannerView, ads.AdPlacement adPlacement, int width, int height, BannerCallback bannerCallback);

	void loadInterstitial(Context context, ads.AdPlacement adPlacement, AdLoadCallback adLoadCallback);

	void loadRewarded(Context context, ads.AdPlacement adPlacement, RewardedAdLoadCallback rewardedAdLoadCallback);

	void setMute(Context context, boolean mute, manager.AdLoadListener adLoadListener);

	void showAd(Activity activity, String adUnitId, String placementId);
}
