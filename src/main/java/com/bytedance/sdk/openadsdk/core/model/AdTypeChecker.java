package com.bytedance.sdk.openadsdk.core.model;

/**
 * Type checks on an ad: "blocking" ads keep the page from continuing, "device_check" ads depend on
 * the device state.
 */
public class AdTypeChecker {
    /**
     * Missing flags read as false, so an unflagged ad is neither blocking nor device-checked.
     */
    public static boolean isBlockingType(AdPlayState ad) {
        return ad.meta.optBoolean("blocking");
    }

    public static boolean needsDeviceCheck(AdPlayState ad) {
        return ad.meta.optBoolean("device_check");
    }
}
