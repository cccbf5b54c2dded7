package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /** Runs the runnable on the main (UI) looper. */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable never runs inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
