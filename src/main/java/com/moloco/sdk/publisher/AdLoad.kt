package com.moloco.sdk.publisher

/** Loads an ad from a bid response. */
interface AdLoad {
    fun isLoaded(): Boolean

    /**
     * listener is nullable, so a load may be started with no callback.
     */
    fun load(bidResponseJson: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(adInfo: AdInfo)

        fun onAdLoadFailed(adInfo: AdInfo, reason: String)
    }
}
