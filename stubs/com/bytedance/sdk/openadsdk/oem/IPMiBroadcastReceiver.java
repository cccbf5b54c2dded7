// Stand-in for the ad SDK's OEM install-broadcast hook: logs the entry it was told about.
package com.bytedance.sdk.openadsdk.oem;

import android.content.Context;

import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

public class IPMiBroadcastReceiver {
    /** Tells the hook about a loaded entry that has a video. */
    public static void vN(Context context, MaterialMeta entry) {
        Logger.log("oem", context.getPackageName() + " video entry rit=" + entry.qmq());
    }
}
