// Stand-in for the SDK's asset extractor: reads an asset by its request id (title 4, icon 0; data by
// the type it was requested as: 8 call to action (type 12), 6 description (type 2), 5 sponsor
// (type 1), 7 rating (type 3)); its click reports that id.
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer

object NativeAdViewExtractor {
    class Text(val text: String, val onClick: () -> Unit)
    class Image(val uri: String, val onClick: () -> Unit)
    class Rating(val rating: Float, val onClick: () -> Unit)

    fun extractTitle(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) = text(assets.titles, 4, onClick)
    fun extractCallToAction(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) = text(assets.data, 8, onClick)
    fun extractDescription(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) = text(assets.data, 6, onClick)
    fun extractSponsorText(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) = text(assets.data, 5, onClick)

    fun extractIcon(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) =
        assets.images[0]?.let { Image(it) { onClick(0) } }

    fun extractRating(assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit) =
        assets.data[7]?.toFloatOrNull()?.let { Rating(it) { onClick(7) } }

    private fun text(values: Map<Int, String>, id: Int, onClick: (Int?) -> Unit) = values[id]?.let { Text(it) { onClick(id) } }
}
