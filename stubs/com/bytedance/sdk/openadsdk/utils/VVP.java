// Stand-in for the ad SDK's stopwatch: vN() starts one, bwm() gives the milliseconds since.
package com.bytedance.sdk.openadsdk.utils;

import android.os.SystemClock;

public class VVP {
    private final long start = SystemClock.elapsedRealtime();

    public static VVP vN() {
        return new VVP();
    }

    public long bwm() {
        return SystemClock.elapsedRealtime() - start;
    }
}
