/*
 * Lays out the host app's icon, the name and the user info in a LinearLayout and returns them
 * through AppInfoView, so callers fill them in directly.
 */
package com.bytedance.sdk.openadsdk.component.Yb;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.widget.AppIconView;

/**
 * The resizable app-info bar: icon, name and user info in a row.
 */
public class ResizableAppInfoView extends LinearLayout implements AppInfoView {
    private final AppIconView icon;
    private final TextView name;
    private final TextView userInfo;

    public ResizableAppInfoView(Context context) {
        super(context);
        // The children are added in the order icon, name and user info, which is their order in
        // the row. Each one wraps its content, and the assignment inside addView keeps the
        // reference that its getter returns.
        addView(icon = new AppIconView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(name = new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(userInfo = new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public AppIconView getHostAppIcon() {
        return icon;
    }

    @Override
    public TextView getHostAppName() {
        return name;
    }

    @Override
    public View getUserInfo() {
        // Returned as a View although it is built as a TextView, as the interface declares.
        return userInfo;
    }
}
