/*
 * Show callbacks for a native ad: success with the mute state, failure, hidden.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError

interface NativeAdShowListener {
    fun onAdShowSuccess(isMuted: Boolean)
    fun onAdShowFailed(internalShowError: InternalShowError)
    fun onAdHidden()
}
