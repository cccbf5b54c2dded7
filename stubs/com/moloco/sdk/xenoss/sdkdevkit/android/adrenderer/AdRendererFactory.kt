// Stand-in for the renderer factory: a native renderer over the bid's markup, without a view.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.content.Context
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest
import kotlinx.coroutines.CoroutineScope

object AdRendererFactory {
    fun createNativeAdRenderer(
        context: Context,
        ortbBid: String,
        renderScope: CoroutineScope,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
    ): NativeAdRenderer = NativeAdRenderer(ortbBid, externalLinkHandler, persistentHttpRequest)
}
