// Stand-in for the ad SDK's native ad (non-video image modes).
package com.bytedance.sdk.openadsdk.vN.YT;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.asn;

public class YT implements PAGNativeAd {
    public final asn entry;

    public YT(Context context, asn entry, int adType, AdSlot slot) {
        this.entry = entry;
    }
}
