/*
 * Show-outcome callbacks for a banner; a failure carries a reason string.
 */
package com.moloco.sdk.publisher

interface BannerAdShowListener {
    fun onAdShowSuccess(adInfo: AdInfo)
    fun onAdShowFailed(adInfo: AdInfo, reason: String)
    fun onAdHidden(adInfo: AdInfo)
}
