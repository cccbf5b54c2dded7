// Stand-in for the ad SDK's load statistics: the ad type, the result code and the log entries
// of the returned ads; log(stats) writes them to the log.
package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.component.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoadStats {
    private final int adType;
    private int code;
    private final List<String> logExtras = new ArrayList<>();

    public LoadStats(int adType) {
        this.adType = adType;
    }

    /** Sets the result code. */
    public void vN(int code) {
        this.code = code;
    }

    /** The log entries of the returned ads. */
    public List<String> fN() {
        return logExtras;
    }

    public static void log(LoadStats stats) {
        Logger.log("load_stats", "type=" + stats.adType + " code=" + stats.code + " logs=" + stats.logExtras);
    }
}
