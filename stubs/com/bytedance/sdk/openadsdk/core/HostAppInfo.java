// Stand-in for the ad SDK's host-app info: the host app's icon resource and name, read from its
// application info.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class HostAppInfo {
    private static final HostAppInfo instance = new HostAppInfo();

    public static HostAppInfo getInstance() {
        return instance;
    }

    /** The host app's icon resource id, 0 when it has none. */
    public int getIconResId() {
        return SdkGlobals.getContext().getApplicationInfo().icon;
    }

    /** The host app's name, null when it has none. */
    public String getAppName() {
        Context context = SdkGlobals.getContext();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.labelRes != 0 ? context.getString(info.labelRes) : info.nonLocalizedLabel;
        return label == null ? null : label.toString();
    }
}
