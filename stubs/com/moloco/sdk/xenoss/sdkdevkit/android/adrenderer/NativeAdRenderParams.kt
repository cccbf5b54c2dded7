// Stand-in for the renderer's native render parameters: an optional view provider.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

class NativeAdRenderParams(val nativeAdViewProvider: NativeAdViewProvider?) : AdRenderParams
