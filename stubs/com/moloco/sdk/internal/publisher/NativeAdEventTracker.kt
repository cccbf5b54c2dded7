// Stand-in for the SDK's native ad event tracker: logs each event with the ad format, the current
// bid's markup type and its impression tracker.
package com.moloco.sdk.internal.publisher

import android.util.Log
import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.OrtbAdMarkup
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService

class NativeAdEventTracker(
    bid: Bid?,
    appLifecycleTracker: AppLifecycleTrackerService,
    customUserEventBuilder: CustomUserEventBuilderService,
    private val adMarkupProvider: () -> OrtbAdMarkup?,
    private val nativeAdPayloadProvider: () -> NativeAdPayload?,
    private val adFormat: AdFormatType,
) : AdEventListener {
    override fun onAdShowSuccess(adInfo: AdInfo) = track("show", adInfo)

    override fun onAdClicked(adInfo: AdInfo) = track("click", adInfo)

    private fun track(event: String, adInfo: AdInfo) {
        Log.i("NativeAdEventTracker", "$event ${adFormat.name.lowercase()} ${adInfo.adUnitId} " +
            "${adMarkupProvider()?.type} ${nativeAdPayloadProvider()?.impressionTracker}")
    }
}
