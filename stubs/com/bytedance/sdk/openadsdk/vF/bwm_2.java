// Stand-in for the ad SDK's load-time statistics: logs an entry's load time.
package com.bytedance.sdk.openadsdk.vF;

import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.core.model.asn;

public class bwm_2 {
    public static void vN(asn entry, long loadTimeMs) {
        Logger.log("load_time", "rit=" + entry.qmq() + " ms=" + loadTimeMs);
    }
}
