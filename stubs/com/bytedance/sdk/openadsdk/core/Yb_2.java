// Stand-in for the ad SDK's host-app info: the host app's icon resource and name, read from its
// application info.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Yb_2 {
    private static final Yb_2 instance = new Yb_2();

    public static Yb_2 YT() {
        return instance;
    }

    /** The host app's icon resource id, 0 when it has none. */
    public int Yb() {
        return WLk.vN().getApplicationInfo().icon;
    }

    /** The host app's name, null when it has none. */
    public String JHX() {
        Context context = WLk.vN();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.labelRes != 0 ? context.getString(info.labelRes) : info.nonLocalizedLabel;
        return label == null ? null : label.toString();
    }
}
