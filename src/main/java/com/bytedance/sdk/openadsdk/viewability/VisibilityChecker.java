package com.bytedance.sdk.openadsdk.viewability;

import android.graphics.Rect;
import android.view.View;

import org.json.JSONObject;

public class VisibilityChecker {
    /**
     * Viewable: shown, not transparent, and at least the config's "ratio" (default 0.5) of its
     * area on screen.
     */
    public static boolean isVisible(View v, JSONObject config) {
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when no part is on screen, so a fully off-screen view
        // fails here.
        if (v == null || !v.isShown() || v.getAlpha() <= 0 || !v.getGlobalVisibleRect(rect)) {
            return false;
        }
        double ratio = config == null ? 0.5 : config.optDouble("ratio", 0.5);
        // The math is in double, so large views cannot overflow int. A 100x200 view with 100x100
        // on screen gives 10000 >= 0.5 × 20000, which is viewable.
        return (double) rect.width() * rect.height() >= ratio * v.getWidth() * v.getHeight();
    }

    public static boolean isVisibleWithSize(View v, boolean sizeOk, JSONObject config) {
        return sizeOk && isVisible(v, config);
    }
}
