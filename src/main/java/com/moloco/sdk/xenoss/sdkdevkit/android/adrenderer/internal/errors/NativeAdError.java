/*
 * Native ad show errors; each reports its constant name as its error name, e.g.
 * NATIVE_AD_ORTB_RESPONSE_NULL_ERROR.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the `NativeAdError`.
 */
public enum NativeAdError implements InternalShowError {
    NATIVE_AD_ORTB_RESPONSE_NULL_ERROR,
    NATIVE_AD_PREPARED_ASSETS_NULL_ERROR;

    @Override
    @NotNull
    public String errorName() {
        return name();
    }
}
