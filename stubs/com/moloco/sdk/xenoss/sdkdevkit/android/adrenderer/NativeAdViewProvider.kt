// Stand-in for the renderer's native ad view provider: lays out the assets, reporting clicks by
// asset id.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.content.Context
import android.view.View

fun interface NativeAdViewProvider {
    fun createView(context: Context, assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit): View
}
