package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONObject;

/**
 * An ad's play model, read from its JSON meta: "video", "ad_mode", "custom_layout",
 * "show_primary", "alternate_layout", "viewability"; AdTypeChecker and AdTypeUtils read the
 * type flags.
 */
public class AdPlayState {
    final JSONObject meta;

    public AdPlayState(JSONObject meta) {
        this.meta = meta;
    }

    public boolean isVideoType() {
        // True whenever the key exists, even if its value is JSON null.
        return meta.has("video");
    }

    public int getAdMode() {
        // A missing or non-numeric ad_mode reads as 0.
        return meta.optInt("ad_mode");
    }

    public boolean isCustomLayout() {
        // A missing key gives false; the string "true" also counts as true.
        return meta.optBoolean("custom_layout");
    }

    public boolean shouldShowPrimary() {
        return meta.optBoolean("show_primary");
    }

    public boolean hasAlternateLayout() {
        return meta.optBoolean("alternate_layout");
    }

    /** {"ratio": the visible share of the view that counts as viewable}, or null. */
    public JSONObject getViewabilityConfig() {
        return meta.optJSONObject("viewability");
    }
}
