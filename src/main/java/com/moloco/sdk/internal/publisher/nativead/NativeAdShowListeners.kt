/*
 * Adapts a VastAdShowListener into a NativeAdShowListener by returning an object that implements
 * both interfaces and forwards hidden, failed and success callbacks unchanged to the wrapped
 * listener.
 */
package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError

fun createNativeBannerAdShowListener(vastAdShowListener: VastAdShowListener): NativeAdShowListener {
    return createShowListenerWrapper(vastAdShowListener)
}
/**
 * Each call returns a new wrapper, and the error object and mute flag reach the wrapped listener
 * as given.
 */
fun createShowListenerWrapper(vastAdShowListener: VastAdShowListener): NativeAdShowListener {
    return object : NativeAdShowListener, VastAdShowListener {
        override fun onAdHidden() {
            vastAdShowListener.onAdHidden()
        }
        override fun onAdShowFailed(internalShowError: InternalShowError) {
            vastAdShowListener.onAdShowFailed(internalShowError)
        }
        override fun onAdShowSuccess(isMuted: Boolean) {
            vastAdShowListener.onAdShowSuccess(isMuted)
        }
    }
}
