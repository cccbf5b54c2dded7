package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

import org.jetbrains.annotations.NotNull;

/**
 * An error that stops an ad from showing, reported by name.
 */
public interface InternalShowError {
    /**
     * Never null, so callers may put it in messages without a check.
     */
    @NotNull
    String errorName();
}
