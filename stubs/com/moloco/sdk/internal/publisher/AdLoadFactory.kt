// Stand-in for the SDK's ad load: parses the bid response JSON, hands the bid to the ad's processor
// and loads what it returns within the timeout, in the given scope (cancelled scope: not loaded).
package com.moloco.sdk.internal.publisher

import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.OrtbResponse
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.createAdInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoad as XenossAdLoad

object AdLoadFactory {
    fun createAdLoad(
        adLoadScope: CoroutineScope,
        timeoutProvider: () -> Duration,
        adUnitId: String,
        ortbResultProcessor: (Bid) -> XenossAdLoad,
        adFormat: AdFormatType,
    ): AdLoad = object : AdLoad {
        private var ad: XenossAdLoad? = null

        override fun isLoaded(): Boolean = adLoadScope.isActive && ad?.isLoaded?.value == true

        override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
            adLoadScope.launch {
                val adInfo = createAdInfo(adUnitId)
                val bid = OrtbResponse.parse(bidResponseJson)?.bid
                if (bid == null) {
                    ad = null
                    listener?.onAdLoadFailed(adInfo, "no bid in the ${adFormat.name.lowercase()} bid response")
                    return@launch
                }
                ad = ortbResultProcessor(bid).also {
                    it.load(timeoutProvider(), object : XenossAdLoad.Listener {
                        override fun onLoad() = listener?.onAdLoadSuccess(adInfo) ?: Unit
                        override fun onLoadError(reason: String) = listener?.onAdLoadFailed(adInfo, reason) ?: Unit
                    })
                }
            }
        }
    }
}
