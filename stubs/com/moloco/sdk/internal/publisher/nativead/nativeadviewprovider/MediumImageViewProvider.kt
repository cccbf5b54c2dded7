// Stand-in for the SDK's medium image native layout: the small layout plus the main image.
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider

class MediumImageViewProvider : NativeAdViewProvider {
    override fun createView(context: Context, assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit): View =
        SmallImageViewProvider().createView(context, assets, onClick).apply {
            NativeAdImageExtractor.extractMainImage(assets, onClick)?.let { addView(SmallImageViewProvider.image(context, it), 1) }
        }
}
