// Stand-in for the SDK's medium video native layout: the small layout plus a view of the video
// asset (id 3) showing its VAST media URL as content description; a tap reports id 3.
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastRenderAd

class MediumVideoViewProvider(private val externalLinkHandler: ExternalLinkHandler) : NativeAdViewProvider {
    override fun createView(context: Context, assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit): View =
        SmallImageViewProvider().createView(context, assets, onClick).apply {
            assets.videos[3]?.let { video ->
                addView(FrameLayout(context).apply {
                    contentDescription = VastRenderAd(video.vastAd, true).apply { load() }.mediaUrl
                    setOnClickListener { onClick(3) }
                }, 1)
            }
        }
}
