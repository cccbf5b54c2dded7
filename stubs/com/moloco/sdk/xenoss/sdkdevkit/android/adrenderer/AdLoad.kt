// Stand-in for the renderer's ad load handle: loads within a timeout and reports loaded state.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration

interface AdLoad {
    val isLoaded: StateFlow<Boolean>

    fun load(timeout: Duration, listener: Listener?)

    interface Listener {
        fun onLoad()
        fun onLoadError(reason: String)
    }
}
