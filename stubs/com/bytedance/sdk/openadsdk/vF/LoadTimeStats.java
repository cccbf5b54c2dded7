// Stand-in for the ad SDK's load-time statistics: logs an entry's load time.
package com.bytedance.sdk.openadsdk.vF;

import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;

public class LoadTimeStats {
    public static void log(MaterialMeta entry, long loadTimeMs) {
        Logger.log("load_time", "rit=" + entry.qmq() + " ms=" + loadTimeMs);
    }
}
