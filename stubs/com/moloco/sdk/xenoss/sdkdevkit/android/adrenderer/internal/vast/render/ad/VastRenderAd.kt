// Stand-in for the renderer's VAST video ad: loading takes the media file URL from the VAST XML.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

class VastRenderAd(private val vastXml: String, val isMuted: Boolean) {
    var mediaUrl: String? = null
        private set

    fun load() {
        mediaUrl = Regex("<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)").find(vastXml)?.groupValues?.get(1)
    }

    fun destroy() {
        mediaUrl = null
    }
}
