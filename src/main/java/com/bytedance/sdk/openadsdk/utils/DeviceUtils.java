/*
 * Reports, as a 0 or 1 flag, whether the SDK's stored context sees a connected active network.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.sdk.openadsdk.core.SdkGlobals;

public class DeviceUtils {
    /** 0 without a connected network, 1 with one. */
    public static int getDeviceState() {
        // SdkGlobals must already hold a context when this runs; a null active network counts as
        // 0.
        ConnectivityManager cm = (ConnectivityManager) SdkGlobals.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
