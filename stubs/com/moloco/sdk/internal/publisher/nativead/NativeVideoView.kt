// Stand-in for the SDK's native video view: shows the VAST ad's media (as its content description)
// and reports taps to the video callback.
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.widget.FrameLayout
import com.moloco.sdk.internal.ViewLifecycleOwnerSingleton
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastRenderAd

class NativeVideoView(
    context: Context,
    videoRenderer: VastRenderAd,
    viewVisibilityTracker: ViewVisibilityTracker,
    viewLifecycleOwnerSingleton: ViewLifecycleOwnerSingleton,
    videoCallback: () -> Unit,
) : FrameLayout(context) {
    init {
        contentDescription = videoRenderer.mediaUrl
        setOnClickListener { videoCallback() }
    }

    fun destroy() {
        setOnClickListener(null)
        contentDescription = null
    }
}
