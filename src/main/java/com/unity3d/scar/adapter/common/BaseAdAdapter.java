/*
 * Partial AdAdapter that forwards initialize and setMute to adManager and shows ads from
 * loadedAds, keyed by placement id. The load methods are left to subclasses, which must also set
 * adManager before initialize or setMute is called.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAdAdapter
implements AdAdapter {
    protected manager.AdManager adManager;
    protected ads.LoadedAd currentAd;
    protected ErrorHandler<AdError> errorHandler;
    /**
     * A ConcurrentHashMap rejects null keys, so showAd with a null placement id throws
     * NullPointerException.
     */
    protected Map<String, ads.LoadedAd> loadedAds = new ConcurrentHashMap<>();

    public BaseAdAdapter(ErrorHandler<AdError> errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void initialize(Context context, String gameId, ads.AdConfig adConfig, manager.AdLoadListener adLoadListener) {
        this.adManager.initialize(context, gameId, adConfig, adLoadListener);
    }

    public void setMute(Context context, boolean mute, manager.AdLoadListener adLoadListener) {
        this.adManager.setMute(context, mute, adLoadListener);
    }

    @Override
    public void showAd(final Activity activity, String adUnitId, String placementId) {
        final ads.LoadedAd loadedAd = this.loadedAds.get(placementId);
        if (loadedAd == null) {
            this.errorHandler.handleError(GmaError.noAd(placementId, adUnitId, "Could not find ad for placement '" + placementId + "'."));
            return;
        }
        // currentAd is set on the calling thread before the show is posted to the UI thread.
        this.currentAd = loadedAd;
        ThreadUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Shows the ad found by this call, even when a later showAd runs before this.
                loadedAd.show(activity);
            }
        });
    }

}
