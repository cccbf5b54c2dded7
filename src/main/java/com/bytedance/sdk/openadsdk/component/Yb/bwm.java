package com.bytedance.sdk.openadsdk.component.Yb;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.widget.WLk;

/**
 * An app-info view: the host app's icon and name and the user-info view.
 */
public interface bwm {
    WLk getHostAppIcon();

    TextView getHostAppName();

    View getUserInfo();
}
