package com.moloco.sdk.publisher

import android.content.Context
import android.widget.FrameLayout
import kotlinx.coroutines.flow.StateFlow

/** A native ad laid out by the SDK in a view of its own. */
abstract class NativeBanner(context: Context) : FrameLayout(context) {
    abstract var adShowListener: BannerAdShowListener?
    abstract var createAdObjectStartTime: Long
    abstract val isLoaded: Boolean
    /**
     * A StateFlow, so a collector gets the current value at once, then each change.
     */
    abstract val isViewShown: StateFlow<Boolean>

    abstract fun load(bidResponseJson: String, listener: AdLoad.Listener?)
    abstract fun destroy()
}
