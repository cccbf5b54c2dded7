package com.bytedance.sdk.openadsdk.component.Yb;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.Yb_2;
import com.bytedance.sdk.openadsdk.core.model.asn;
import com.bytedance.sdk.openadsdk.core.widget.WLk;
import com.bytedance.sdk.openadsdk.utils.mzJ;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class JHX {
    private WLk bwm;
    private TextView CSx;
    /**
     * Shared by all instances. vN is set after the first attempt even if it failed or the resource
     * was 0, so the icon load is never retried.
     */
    private static Drawable YT;
    private static boolean vN;

    public static Drawable bwm() {
        return YT;
    }

    public void YT() {
        if (!vN) {
            try {
                int resId = Yb_2.YT().Yb();
                // A resource id of 0 means no icon, leaving YT null so the icon view is hidden
                // later.
                if (resId != 0) {
                    YT = com.bytedance.sdk.openadsdk.core.WLk.vN().getResources().getDrawable(resId);
                }
            } catch (Throwable ignored) {
            }
            vN = true;
        }
    }

    public void vN(bwm appInfoView, asn adState, float width, float height, boolean isSmartLook) {
        if (appInfoView != null) {
            bwm = appInfoView.getHostAppIcon();
            CSx = appInfoView.getHostAppName();
            View userTextView = appInfoView.getUserInfo();
            // Resizing applies only to CSx views. FDr()==1 selects larger sizes: 40dp icon, text
            // size 30, 107dp user info, against 30, 24 and 60 otherwise.
            if (appInfoView instanceof CSx) {
                if (bwm != null) {
                    ViewGroup.LayoutParams iconParams = bwm.getLayoutParams();
                    if (iconParams != null) {
                        if (adState.FDr() == 1) {
                            iconParams.width = mzJ.bwm(bwm.getContext(), 40.0F);
                            iconParams.height = iconParams.width;
                        } else {
                            iconParams.width = mzJ.bwm(bwm.getContext(), 30.0F);
                            iconParams.height = iconParams.width;
                        }
                        bwm.setLayoutParams(iconParams);
                    }
                }

                if (CSx != null) {
                    if (adState.FDr() == 1) {
                        CSx.setTextSize(30.0F);
                    } else {
                        CSx.setTextSize(24.0F);
                    }
                }

                if (userTextView != null) {
                    ViewGroup.LayoutParams userTextParams = userTextView.getLayoutParams();
                    if (userTextParams != null) {
                        if (adState.FDr() == 1) {
                            userTextParams.height = mzJ.bwm(userTextView.getContext(), 107.0F);
                        } else {
                            userTextParams.height = mzJ.bwm(userTextView.getContext(), 60.0F);
                        }
                        userTextView.setLayoutParams(userTextParams);
                    }
                }
            }
            if (userTextView != null) {
                // Setting a listener makes the view clickable, so taps stop here and are only
                // reported, not passed to the parent.
                userTextView.setOnClickListener(new View.OnClickListener() {
                    public void safedk_JHX$1_onClick_2374074a1ad112f1fb8d6a434a463873(View view) {
                    }

                    @Override
                    public void onClick(View v) {
                        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/component/Yb/JHX$1;->onClick(Landroid/view/View;)V");
                        CreativeInfoManager.onViewClicked("com.bytedance.sdk", v);
                        safedk_JHX$1_onClick_2374074a1ad112f1fb8d6a434a463873(v);
                    }
                });
            }
        }
    }

    /**
     * Call only after vN(...) has bound the views. The name view is used outside the try and would
     * throw if null.
     */
    public void vN() {
        String appName = Yb_2.YT().JHX();
        if (TextUtils.isEmpty(appName)) {
            CSx.setVisibility(View.GONE);
        } else {
            CSx.setText(appName);
        }
        YT();

        try {
            if (YT == null) {
                bwm.setVisibility(View.GONE);
            } else {
                bwm.setImageDrawable(YT);
                // With the name hidden, the icon's margins are cleared so it is not offset toward
                // absent text.
                if (CSx.getVisibility() == View.GONE) {
                    // Throws if the params are not margin params. The catch then hides the icon.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bwm.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    bwm.setLayoutParams(params);
                }
            }
        } catch (Throwable e) {
            bwm.setVisibility(View.GONE);
        }
    }
}
