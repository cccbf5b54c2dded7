// Stand-in for the renderer's VAST ad factory: a VAST ad over the given VAST XML.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import android.content.Context
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

object VastRenderAdFactory {
    fun createVastRenderAd(
        vastXml: String,
        externalLinkHandler: ExternalLinkHandler,
        context: Context,
        customUserEventBuilderService: CustomUserEventBuilderService,
        isMuted: Boolean,
        autoClose: Boolean,
        skipDelaySeconds: Int,
        closeDelaySeconds: Int,
        ctaDelaySeconds: Int,
        showCta: Boolean,
        showProgress: Boolean,
    ): VastRenderAd = VastRenderAd(vastXml, isMuted)
}
