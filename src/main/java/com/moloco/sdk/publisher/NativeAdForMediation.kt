/*
 * Exposes the ad's assets for an adapter to place, with hooks the adapter calls when impressions
 * and clicks happen.
 */
package com.moloco.sdk.publisher

import android.view.View

/** A native ad whose assets a mediation adapter lays out itself. */
interface NativeAdForMediation : AdLoad {
    /**
     * Settable at any time; null means no one is told about handled events.
     */
    var interactionListener: InteractionListener?
    val title: String?
    val description: String?
    val callToActionText: String?
    val iconUri: String?
    val mainImageUri: String?
    val rating: Float?
    val sponsorText: String?
    val video: View?

    fun setCreateAdObjectStartTime(startTime: Long)
    /**
     * The adapter calls these when its view records the matching user event.
     */
    fun handleImpression()
    fun handleGeneralAdClick()
    fun handleIconClick()
    fun handleMainImageClick()
    fun destroy()

    /**
     * Told once an impression or a general click has been handled.
     */
    interface InteractionListener {
        fun onImpressionHandled()
        fun onGeneralClickHandled()
    }
}
