package com.bytedance.sdk.openadsdk.component.Yb;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.widget.AppIconView;

/**
 * An app-info view: the host app's icon and name and the user-info view.
 */
public interface AppInfoView {
    AppIconView getHostAppIcon();

    TextView getHostAppName();

    /**
     * Typed as View rather than TextView, so implementations may use any kind of view.
     */
    View getUserInfo();
}
