// Stand-in for the ad SDK's stopwatch: start() starts one, elapsedMs() gives the milliseconds since.
package com.bytedance.sdk.openadsdk.utils;

import android.os.SystemClock;

public class Stopwatch {
    private final long start = SystemClock.elapsedRealtime();

    public static Stopwatch start() {
        return new Stopwatch();
    }

    public long elapsedMs() {
        return SystemClock.elapsedRealtime() - start;
    }
}
