// Stand-in for the ad SDK's UI helpers: dp to pixels.
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

public class UiUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
