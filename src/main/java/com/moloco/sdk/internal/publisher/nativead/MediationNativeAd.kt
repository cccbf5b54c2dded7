/*
 * Wraps a native ad for mediation adapters by handing bid JSON to a shared ad-load helper, which
 * calls back into this class to build a fresh native renderer for the bid. The adapter reads the
 * text, image, rating and video assets through getters that pull them from the current renderer.
 * It reports clicks and impressions through the handle methods, which forward to the renderer, the
 * interaction listener and an event tracker. All per-bid state is cleared by a reset step before
 * each new renderer is built and again on destroy, so getters return null when no renderer is
 * held.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.view.View
import com.moloco.sdk.acm.ClientMetric
import com.moloco.sdk.acm.ClientMetrics
import com.moloco.sdk.internal.ViewLifecycleOwnerSingleton
import com.moloco.sdk.internal.client_metrics_data.ClientMetricsKey
import com.moloco.sdk.internal.client_metrics_data.ClientMetricsStage
import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.OrtbAdMarkup
import com.moloco.sdk.internal.publisher.AdCreateLoadTimeoutManager
import com.moloco.sdk.internal.publisher.AdEventListener
import com.moloco.sdk.internal.publisher.AdLoadFactory
import com.moloco.sdk.internal.publisher.BannerAdContract
import com.moloco.sdk.internal.publisher.NativeAdEventTracker
import com.moloco.sdk.internal.publisher.NativeAdPayload
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeAdImageExtractor
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeAdViewExtractor
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoad as XenossAdLoad
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastRenderAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastRenderAdFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Native ad exposed to mediation adapters: loads a bid response, renders it through a
 * Xenoss native renderer and exposes its assets and interaction handlers.
 */
internal class MediationNativeAd(
    private val context: Context,
    private val appLifecycleTrackerService: AppLifecycleTracker,
    private val customUserEventBuilderService: CustomUserEventBuilder,
    private val audioService: AudioService,
    private val adUnitId: String,
    private val viewVisibilityTracker: ViewVisibilityTracker,
    private val externalLinkHandler: ExternalLinkHandler,
    private val persistentHttpRequest: PersistentHttpRequest,
    override val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements,
    private val createLoadTimeoutManager: AdCreateLoadTimeoutManager,
    private val viewLifecycleOwnerSingleton: ViewLifecycleOwnerSingleton,
) : NativeAdForMediation,
    BannerAdContract {

    /**
     * The timer starts when the object is constructed and is recorded at the start of each load
     * call, tagged with the lowercased ad format name derived from the request requirements.
     */
    private val clientMetric: ClientMetric =
        ClientMetrics.startTimerEvent(ClientMetricsStage.CreateToLoad.metricName)
            .withTag(
                ClientMetricsKey.AdType.key,
                NativeAdFactory.adFormatFor(nativeAdOrtbRequestRequirements).name.lowercase(),
            )

    /**
     * The load scope is kept apart from the per-bid render scope, so reset leaves loading alone
     * and only destroy cancels it.
     */
    private val loadScope: CoroutineScope = MainScope()
    /**
     * The adapter's create timestamp feeds the timeout provider, and recreateXenossNativeAd is
     * passed in as the processor that turns a parsed bid into the renderer being loaded.
     */
    private val adLoad: AdLoad = AdLoadFactory.createAdLoad(
        adLoadScope = loadScope,
        timeoutProvider = createLoadTimeoutManager::calculateTimeout,
        adUnitId = adUnitId,
        ortbResultProcessor = ::recreateXenossNativeAd,
        adFormat = NativeAdFactory.adFormatFor(nativeAdOrtbRequestRequirements),
    )

    override fun isLoaded(): Boolean = adLoad.isLoaded()

    override fun load(
        bidResponseJson: String,
        listener: AdLoad.Listener?,
    ) {
        ClientMetrics.recordTimerEvent(clientMetric)
        adLoad.load(bidResponseJson, listener)
    }

    override fun setCreateAdObjectStartTime(startTime: Long) {
        createLoadTimeoutManager.setCreateAdObjectStartTime(startTime)
    }

    private var renderScope: CoroutineScope? = null
    private var renderer: NativeAdRenderer? = null
    private var eventListener: AdEventListener? = null
    private var videoView: NativeVideoView? = null
    private var vastRenderAd: VastRenderAd? = null
    override var interactionListener: NativeAdForMediation.InteractionListener? = null

    private var adMarkup: OrtbAdMarkup? = null
    private var payload: NativeAdPayload? = null

    /**
     * Clears everything from the previous bid before building the new one. This is needed because
     * reset cancels the old render scope and drops the old video, and the new renderer needs a
     * live scope. The returned renderer is what the load helper loads.
     */
    private fun recreateXenossNativeAd(bid: Bid): XenossAdLoad {
        reset()
        renderScope = MainScope()
        renderer = AdRendererFactory.createNativeAdRenderer(
            context = context,
            ortbBid = bid.adm,
            renderScope = renderScope!!,
            externalLinkHandler = externalLinkHandler,
            persistentHttpRequest = persistentHttpRequest,
        )
        adMarkup = bid.ext?.adMarkup
        // The payload exists only when the bid carries native markup; otherwise it stays null
        // along with whatever the tracker reads from it.
        payload = bid.nativeAdm?.let { NativeAdPayload(adm = it, impressionTracker = bid.impressionTracker) }
        // The tracker reads markup and payload through lambdas rather than copies, so it always
        // sees the current fields, including null after a reset.
        eventListener = NativeAdEventTracker(
            bid = null,
            appLifecycleTracker = appLifecycleTrackerService,
            customUserEventBuilder = customUserEventBuilderService,
            adMarkupProvider = { adMarkup },
            nativeAdPayloadProvider = { payload },
            adFormat = NativeAdFactory.adFormatFor(nativeAdOrtbRequestRequirements),
        )
        return renderer!!
    }

    /**
     * Cancelling the load scope first keeps an in-flight load from creating a new renderer after
     * reset has cleared the old one.
     */
    override fun destroy() {
        loadScope.cancel()
        reset()
        interactionListener = null
    }

    /**
     * Listener and tracker are notified only when the renderer reports the click as handled. With
     * no renderer the comparison is false and nothing happens.
     */
    private fun handleClick(assetId: Int?) {
        if (renderer?.handleClick(assetId) == true) {
            interactionListener?.onGeneralClickHandled()
            eventListener?.onAdClicked(adInfo = createAdInfo(adUnitId))
        }
    }

    /**
     * The video is released first because it was built from the current renderer's assets. The
     * scope is then cancelled before the renderer reference is dropped.
     */
    private fun reset() {
        releaseVideo()
        renderScope?.cancel()
        renderScope = null
        renderer = null
        eventListener = null
        adMarkup = null
        payload = null
    }

    /**
     * The extractors require an onClick callback, but the asset getters below only read text, URIs
     * or ratings, so these callbacks deliberately do nothing.
     */
    private object CallToActionClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object DescriptionClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object IconUriClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object MainImageClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object RatingClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object SponsorTextClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    private object TitleClickNoOp : (Int?) -> Unit {
        override fun invoke(assetId: Int?) {}
    }

    /**
     * Each read runs the extraction again on the current renderer's assets, and returns null if no
     * renderer is held or the asset is missing.
     */
    override val callToActionText: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractCallToAction(
                    assets = assets,
                    onClick = CallToActionClickNoOp,
                )?.text
            }

    override val description: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractDescription(
                    assets = assets,
                    onClick = DescriptionClickNoOp,
                )?.text
            }

    override val iconUri: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractIcon(
                    assets = assets,
                    onClick = IconUriClickNoOp,
                )?.uri
            }

    /**
     * Uses the image extractor instead of the view extractor but follows the same null rules as
     * the other getters.
     */
    override val mainImageUri: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdImageExtractor.extractMainImage(
                    assets = assets,
                    onClick = MainImageClickNoOp,
                )?.uri
            }

    /**
     * Unlike the other getters this returns a Float rating rather than a string.
     */
    override val rating: Float?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractRating(
                    assets = assets,
                    onClick = RatingClickNoOp,
                )?.rating
            }

    override val sponsorText: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractSponsorText(
                    assets = assets,
                    onClick = SponsorTextClickNoOp,
                )?.text
            }

    override val title: String?
        get() =
            renderer?.assets?.let { assets ->
                NativeAdViewExtractor.extractTitle(
                    assets = assets,
                    onClick = TitleClickNoOp,
                )?.text
            }

    // The video asset is registered under id 3.
    override val video: View?
        get() =
            videoView
                ?: renderer?.assets?.videos?.get(3)?.vastAd?.let { mediaData ->
                    vastRenderAd =
                        VastRenderAdFactory.createVastRenderAd(
                            mediaData,
                            externalLinkHandler,
                            context,
                            customUserEventBuilderService,
                            audioService.isMuted(),
                            false,
                            0,
                            0,
                            0,
                            false,
                            false,
                        )
                    // The getter has side effects: the first read that finds a VAST video creates
                    // and loads the render ad and caches the view. Later reads return the cached
                    // view until releaseVideo clears it. The mute state is sampled only at that
                    // moment.
                    vastRenderAd?.load()
                    // Taps on the video route to handleVideoClick, so they go through the same
                    // click path as the other assets.
                    videoView =
                        NativeVideoView(
                            context = context,
                            videoRenderer = vastRenderAd!!,
                            viewVisibilityTracker = viewVisibilityTracker,
                            viewLifecycleOwnerSingleton = viewLifecycleOwnerSingleton,
                            videoCallback = ::handleVideoClick,
                        )
                    videoView
                }

    /**
     * The view is destroyed before the render ad it wraps, and both fields are nulled so the next
     * video read can build a new pair.
     */
    private fun releaseVideo() {
        videoView?.destroy()
        videoView = null
        vastRenderAd?.destroy()
        vastRenderAd = null
    }

    /**
     * A null asset id means the click is not tied to any particular asset.
     */
    override fun handleGeneralAdClick() {
        handleClick(null)
    }

    /**
     * Icon clicks are forwarded as asset id 0 to the shared click path.
     */
    override fun handleIconClick() {
        handleClick(0)
    }

    /**
     * Runs in this order: renderer tracking, then the listener, then the show-success event. Each
     * step is skipped on its own when its reference is null.
     */
    override fun handleImpression() {
        renderer?.handleImpression()
        interactionListener?.onImpressionHandled()
        eventListener?.onAdShowSuccess(adInfo = createAdInfo(adUnitId))
    }

    /**
     * Main image clicks are forwarded as asset id 1.
     */
    override fun handleMainImageClick() {
        handleClick(1)
    }

    /**
     * Uses the same id 3 as the video asset lookup in the video getter.
     */
    private fun handleVideoClick() {
        handleClick(3)
    }

    companion object {
        /**
         * A fixed nine-second duration exposed on the companion object.
         */
        val TIMEOUT: Duration = 9.seconds
    }
}
