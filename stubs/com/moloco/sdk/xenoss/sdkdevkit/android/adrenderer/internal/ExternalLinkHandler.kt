// Stand-in for the renderer's external link handler: opens a click-through URL.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

fun interface ExternalLinkHandler {
    operator fun invoke(url: String)
}
