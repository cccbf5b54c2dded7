// Stand-in for the renderer's banner entry point: a native renderer over the markup that shows
// through the given view provider.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.content.Context
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest

fun createNativeAdRenderer(
    context: Context,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adm: String,
    nativeAdViewProvider: NativeAdViewProvider,
    viewVisibilityTracker: ViewVisibilityTracker,
    externalLinkHandler: ExternalLinkHandler,
    persistentHttpRequest: PersistentHttpRequest,
): NativeAdRenderer = NativeAdRenderer(adm, externalLinkHandler, persistentHttpRequest, nativeAdViewProvider)
