// Stand-in for the ad SDK's logger: writes to the Android log under the given tag.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
