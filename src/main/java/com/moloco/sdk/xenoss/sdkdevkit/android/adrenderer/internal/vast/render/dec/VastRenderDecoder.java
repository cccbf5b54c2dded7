package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RenderableAd;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * VastRenderDecoder is a unified interface that combines the functionalities
 * of VideoPrivacyInfoAware and RenderableAd.
 */
public interface VastRenderDecoder extends VideoPrivacyInfoAware, RenderableAd {

    /**
     * Decoder events come as a Flow of DecEvent, not through callbacks.
     */
    @NotNull
    Flow<DecEvent> observeEvents();

    void release();
}
