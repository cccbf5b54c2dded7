// Stand-in for the SDK's native banner container: loads the bid response through the renderer the
// banner builds, shows it in itself and reports the show to the banner's listener and isViewShown.
package com.moloco.sdk.internal.publisher

import android.content.Context
import android.widget.FrameLayout
import com.moloco.sdk.internal.ortb.model.OrtbBid
import com.moloco.sdk.internal.ortb.model.OrtbResponse
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderParams
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoad as XenossAdLoad

class NativeAdContainer<L : NativeAdShowListener>(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    private val customUserEventBuilderService: CustomUserEventBuilderService,
    private val adUnitId: String,
    containerOption: Boolean,
    private val externalLinkHandler: ExternalLinkHandler,
    private val createRenderer: (Context, CustomUserEventBuilderService, OrtbBid, ExternalLinkHandler, AdRenderParams) -> NativeAdRenderer,
    private val createShowListener: (VastAdShowListener) -> L,
    private val renderParams: AdRenderParams,
    private val adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager,
    bannerDependency: ServiceLocator.PublisherModule.BannerDependency,
) : FrameLayout(context) {
    var adShowListener: BannerAdShowListener? = null
    private var renderer: NativeAdRenderer? = null
    private val viewShown = MutableStateFlow(false)
    val isViewShown: StateFlow<Boolean> get() = viewShown
    val isLoaded: Boolean get() = renderer?.isLoaded?.value == true

    fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        val adInfo = createAdInfo(adUnitId)
        destroy()
        val bid = OrtbResponse.parse(bidResponseJson)?.bid
            ?: return listener?.onAdLoadFailed(adInfo, "no bid in the bid response") ?: Unit
        val renderer = createRenderer(context, customUserEventBuilderService, bid, externalLinkHandler, renderParams)
        this.renderer = renderer
        renderer.load(adCreateLoadTimeoutManager.calculateTimeout(), object : XenossAdLoad.Listener {
            override fun onLoad() {
                listener?.onAdLoadSuccess(adInfo)
                renderer.show(this@NativeAdContainer, createShowListener(object : VastAdShowListener {
                    override fun onAdShowSuccess(isMuted: Boolean) {
                        viewShown.value = true
                        adShowListener?.onAdShowSuccess(adInfo)
                    }

                    override fun onAdShowFailed(internalShowError: InternalShowError) {
                        adShowListener?.onAdShowFailed(adInfo, internalShowError.errorName())
                    }

                    override fun onAdHidden() {
                        viewShown.value = false
                        adShowListener?.onAdHidden(adInfo)
                    }
                }))
            }

            override fun onLoadError(reason: String) {
                listener?.onAdLoadFailed(adInfo, reason)
            }
        })
    }

    fun destroy() {
        renderer = null
        removeAllViews()
        viewShown.value = false
    }
}
