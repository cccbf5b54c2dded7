package com.bytedance.sdk.openadsdk.core.model;

/**
 * Ad type helpers: "cover_refresh" ads redraw their full cover instead of continuing.
 */
public class AdTypeUtils {
    /**
     * False when cover_refresh is missing or not boolean-like.
     */
    public static boolean needsCoverRefresh(AdPlayState ad) {
        return ad.meta.optBoolean("cover_refresh");
    }
}
