/*
 * Hosts a NativeAdContainer that fills this banner and hands most banner work to it. Construction
 * builds the container with a renderer factory that turns a bid's markup into a native ad, then
 * stores the requirements from the params. Listener, load, loaded and shown state all go through
 * the container, and the create start time lives in the timeout manager the container also
 * receives.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import com.moloco.sdk.internal.ortb.model.OrtbBid
import com.moloco.sdk.internal.publisher.AdCreateLoadTimeoutManager
import com.moloco.sdk.internal.publisher.BannerAdContract
import com.moloco.sdk.internal.publisher.NativeAdContainer
import com.moloco.sdk.internal.services.AppLifecycleTrackerService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderParams
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderParams
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.createNativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import kotlinx.coroutines.flow.StateFlow

internal class NativeBannerView(
    context: Context,
    appLifecycleTrackerService: AppLifecycleTrackerService,
    customUserEventBuilderService: CustomUserEventBuilderService,
    adUnitId: String,
    containerOption: Boolean,
    nativeParams: NativeAdParams,
    viewVisibilityTracker: ViewVisibilityTracker,
    externalLinkHandler: ExternalLinkHandler,
    persistentHttpRequest: PersistentHttpRequest,
    private val adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager
) : NativeBanner(context), BannerAdContract {
    private val adView: NativeAdContainer<NativeAdShowListener>
    private val requirements: NativeAdOrtbRequestRequirements.Requirements
    /**
     * No listener is kept here; reads and writes go straight to the container, so a listener set
     * before or after load reaches the same place.
     */
    override var adShowListener: BannerAdShowListener?
        get() = adView.adShowListener
        set(value) {
            adView.adShowListener = value
        }
    /**
     * Kept in the timeout manager that is also handed to the container, so both see one start
     * time.
     */
    override var createAdObjectStartTime: Long
        get() = adCreateLoadTimeoutManager.createAdObjectStartTime
        set(value) {
            adCreateLoadTimeoutManager.createAdObjectStartTime = value
        }
    override val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements
        get() = this.requirements
    /**
     * The bid response JSON and optional listener pass through untouched, and isLoaded later reads
     * the container's state.
     */
    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        adView.load(bidResponseJson, listener)
    }
    override val isLoaded: Boolean
        get() = adView.isLoaded
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Each touch is first reported to DetectTouchUtils with this view, then dispatched
        // normally, and the normal result is returned.
        DetectTouchUtils.viewOnTouch("com.moloco", this, event)
        return super.dispatchTouchEvent(event)
    }
    override val isViewShown: StateFlow<Boolean>
        get() = adView.isViewShown
    override fun destroy() {
        // The container is destroyed before it is removed, so it is already torn down when
        // detached.
        adView.destroy()
        removeView(adView)
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
    init {
        // The factory's context, event builder and link handler parameters shadow the
        // constructor's, so it uses those the container passes in, with the bid's adm as markup;
        // the view provider, visibility tracker and persistent request come from this view's
        // constructor.
        adView = NativeAdContainer(
            context,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            adUnitId,
            containerOption,
            externalLinkHandler,
            { context: Context, customUserEventBuilderService: CustomUserEventBuilderService, bid: OrtbBid, externalLinkHandler: ExternalLinkHandler, _: AdRenderParams ->
                // The render params argument is not used for native ads.
                createNativeAdRenderer(context, customUserEventBuilderService, bid.adm, nativeParams.nativeAdViewProvider, viewVisibilityTracker, externalLinkHandler, persistentHttpRequest)
            },
            ::createNativeBannerAdShowListener,
            NativeAdRenderParams(null),
            adCreateLoadTimeoutManager,
            ServiceLocator.PublisherModule.bannerDependency()
        )
        // The ad fills this banner in both width and height.
        addView(this.adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The requirements served by nativeAdOrtbRequestRequirements come from the params as
        // given, not from the preset bundles.
        requirements = nativeParams.nativeAdOrtbRequestRequirements
    }

    /**
     * Groups the view provider and the request requirements that init reads, together with a link
     * handler.
     */
    class NativeAdParams(
        val nativeAdViewProvider: NativeAdViewProvider,
        val externalLinkHandler: ExternalLinkHandler,
        val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements
    )
}
