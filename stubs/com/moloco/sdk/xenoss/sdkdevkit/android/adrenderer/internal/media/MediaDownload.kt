// Stand-in for the renderer's media download result (type only).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

object MediaDownload {
    sealed class Result
}
