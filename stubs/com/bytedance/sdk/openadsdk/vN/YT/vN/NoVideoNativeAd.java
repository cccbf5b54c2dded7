// Stand-in for the ad SDK's native ad of image mode 2 without a video.
package com.bytedance.sdk.openadsdk.vN.YT.vN;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

public class NoVideoNativeAd implements PAGNativeAd {
    public final MaterialMeta entry;

    public NoVideoNativeAd(Context context, MaterialMeta entry, AdSlot slot) {
        this.entry = entry;
    }
}
