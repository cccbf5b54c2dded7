/*
 * Fills an AppInfoView with the host app's name and icon. bindViews() must run first: it caches
 * the icon and name views in fields, resizes them when the view is a ResizableAppInfoView, and
 * sets a click listener on the user info view. showHostAppInfo() then writes the name, lazily
 * loads the icon through loadHostAppIcon(), and hides whichever part has no data. The icon and its
 * loaded flag are static, so every binder in the process shares one load attempt.
 */
package com.bytedance.sdk.openadsdk.component.Yb;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.HostAppInfo;
import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.widget.AppIconView;
import com.bytedance.sdk.openadsdk.utils.UiUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class AppInfoBinder {
    private AppIconView iconView;
    private TextView nameView;
    /**
     * Shared by all instances; stays null when the host reports resource id 0 or loading the
     * drawable threw.
     */
    private static Drawable hostAppIcon;
    /**
     * Set after the first attempt whether or not it succeeded, so a failed load is not retried and
     * hostAppIcon stays null.
     */
    private static boolean vN;

    public static Drawable getHostAppIcon() {
        return hostAppIcon;
    }

    public void loadHostAppIcon() {
        if (!vN) {
            try {
                int resId = HostAppInfo.getInstance().getIconResId();
                // A resource id of 0 means no icon, leaving hostAppIcon null so the icon view is
                // hidden later.
                if (resId != 0) {
                    hostAppIcon = SdkGlobals.getContext().getResources().getDrawable(resId);
                }
            } catch (Throwable ignored) {
            }
            // Placed outside the try so that an exception also marks the attempt as done.
            vN = true;
        }
    }

    public void bindViews(AppInfoView appInfoView, MaterialMeta adState, float width, float height, boolean isSmartLook) {
        if (appInfoView != null) {
            iconView = appInfoView.getHostAppIcon();
            nameView = appInfoView.getHostAppName();
            View userTextView = appInfoView.getUserInfo();
            // Only resizable views are resized. FDr()==1 selects larger sizes: 40dp icon, text
            // size 30, 107dp user info, against 30, 24 and 60 otherwise.
            if (appInfoView instanceof ResizableAppInfoView) {
                if (iconView != null) {
                    ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                    if (iconParams != null) {
                        if (adState.FDr() == 1) {
                            iconParams.width = UiUtils.dpToPx(iconView.getContext(), 40.0F);
                            // Height copies width to keep the icon square.
                            iconParams.height = iconParams.width;
                        } else {
                            iconParams.width = UiUtils.dpToPx(iconView.getContext(), 30.0F);
                            iconParams.height = iconParams.width;
                        }
                        iconView.setLayoutParams(iconParams);
                    }
                }

                if (nameView != null) {
                    if (adState.FDr() == 1) {
                        // TextView.setTextSize(float) takes sp, so these sizes are 30sp and 24sp.
                        nameView.setTextSize(30.0F);
                    } else {
                        nameView.setTextSize(24.0F);
                    }
                }

                if (userTextView != null) {
                    ViewGroup.LayoutParams userTextParams = userTextView.getLayoutParams();
                    if (userTextParams != null) {
                        if (adState.FDr() == 1) {
                            userTextParams.height = UiUtils.dpToPx(userTextView.getContext(), 107.0F);
                        } else {
                            userTextParams.height = UiUtils.dpToPx(userTextView.getContext(), 60.0F);
                        }
                        userTextView.setLayoutParams(userTextParams);
                    }
                }
            }
            // The click listener is attached for every AppInfoView type, not only resizable ones,
            // and reports each click to CreativeInfoManager.
            if (userTextView != null) {
                userTextView.setOnClickListener(new View.OnClickListener() {
                    public void safedkOnClick(View view) {
                    }

                    @Override
                    public void onClick(View v) {
                        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/component/Yb/AppInfoBinder$1;->onClick(Landroid/view/View;)V");
                        CreativeInfoManager.onViewClicked("com.bytedance.sdk", v);
                        safedkOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * Call only after bindViews has bound the views. The name view is used outside the try and would
     * throw if null.
     */
    public void showHostAppInfo() {
        String appName = HostAppInfo.getInstance().getAppName();
        if (TextUtils.isEmpty(appName)) {
            // An empty or null name hides the name view; the icon branch below later checks that
            // visibility.
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(appName);
        }
        // Loaded here rather than in bindViews, so the first showHostAppInfo() call performs the
        // resource lookup.
        loadHostAppIcon();

        try {
            if (hostAppIcon == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(hostAppIcon);
                if (nameView.getVisibility() == View.GONE) {
                    // The cast needs the icon's parent to supply MarginLayoutParams; a failed cast
                    // or null params lands in the catch and hides the icon.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    iconView.setLayoutParams(params);
                }
            }
        } catch (Throwable e) {
            // Any throwable from setImageDrawable or the layout calls leaves the icon hidden
            // rather than partly configured.
            iconView.setVisibility(View.GONE);
        }
    }
}
