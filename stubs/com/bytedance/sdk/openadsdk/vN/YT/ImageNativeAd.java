// Stand-in for the ad SDK's native ad (non-video image modes).
package com.bytedance.sdk.openadsdk.vN.YT;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

public class ImageNativeAd implements PAGNativeAd {
    public final MaterialMeta entry;

    public ImageNativeAd(Context context, MaterialMeta entry, int adType, AdSlot slot) {
        this.entry = entry;
    }
}
