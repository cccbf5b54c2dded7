// Stand-in for the ad SDK's public native ad load listener.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.common.LoadErrorListener;

public interface PAGNativeAdLoadListener extends LoadErrorListener {
    void onAdLoaded(PAGNativeAd ad);
}
