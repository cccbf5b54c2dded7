// Stand-in for the ad SDK's native video ad (image mode 2 with a video).
package com.bytedance.sdk.openadsdk.vN.YT.vN;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

public class VideoNativeAd implements PAGNativeAd {
    public final MaterialMeta entry;

    public VideoNativeAd(Context context, MaterialMeta entry, AdSlot slot) {
        this.entry = entry;
    }
}
