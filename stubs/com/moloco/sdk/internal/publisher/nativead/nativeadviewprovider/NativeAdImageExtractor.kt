// Stand-in for the SDK's main image extractor: the image asset with request id 1.
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer

object NativeAdImageExtractor {
    fun extractMainImage(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) =
        assets.images[1]?.let { NativeAdViewExtractor.Image(it) { onClick(1) } }
}
