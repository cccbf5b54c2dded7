/*
 * Robolectric tests that build native ads and banners through their factory functions and feed
 * them hand-built OpenRTB bid responses. They check the parsed assets, load and failure callbacks,
 * impression and click reporting, video view reuse, banner containers, requirement sets and a few
 * lookup tables. Callbacks from the shared listener objects append to `events`, which tests
 * compare in order. Native ad loads finish only after the main looper runs, so those tests call
 * idle() before asserting. logs() reads what the code under test wrote to the Robolectric log
 * under a given tag.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.moloco.sdk.internal.ViewLifecycleOwnerSingleton
import com.moloco.sdk.internal.client_metrics_data.ClientMetricsKey
import com.moloco.sdk.internal.publisher.AdCreateLoadTimeoutManager
import com.moloco.sdk.internal.publisher.BannerAdContract
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.internal.services.AudioService
import com.moloco.sdk.internal.services.init.RetryPolicy
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdInfo
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements.Requirements
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.VastAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalShowError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.NativeAdError
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    /**
     * JUnit creates a new instance of the test class for each test, so `events` starts empty in
     * every test.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * These stubs override nothing and so rely on the interfaces' default methods. The audio stub
     * is the exception and always reports muted.
     */
    private val tracker = object : AppLifecycleTracker {}
    private val userEvents = object : CustomUserEventBuilder {}
    private val audio = object : AudioService { override fun isMuted() = true }
    private val visibility = object : ViewVisibilityTracker {}
    /**
     * Records one "impression" or "click" entry per call, so tests can count how often each
     * interaction reached the listener.
     */
    private val interactions = object : NativeAdForMediation.InteractionListener {
        override fun onImpressionHandled() { events += "impression" }
        override fun onGeneralClickHandled() { events += "click" }
    }
    /**
     * Each entry includes the ad unit id, which lets the banner test tell which of its three
     * banners reported.
     */
    private val loadListener = object : AdLoad.Listener {
        override fun onAdLoadSuccess(adInfo: AdInfo) { events += "loaded ${adInfo.adUnitId}" }
        override fun onAdLoadFailed(adInfo: AdInfo, reason: String) { events += "failed ${adInfo.adUnitId}" }
    }

    /**
     * For example, asset(4, "title", "text", "Title") yields {"id":4,"title":{"text":"Title"}},
     * the shape of one OpenRTB native asset.
     */
    private fun asset(id: Int, kind: String, key: String, value: String) =
        JSONObject().put("id", id).put(kind, JSONObject().put(key, value))

    /**
     * A minimal VAST document with a single mp4 media file. The tests expect the video view's
     * contentDescription to equal that media file's URL.
     */
    private val vast = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles>" +
        "<MediaFile type=\"video/mp4\">http://127.0.0.1/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
    /**
     * The tests read these ids as follows: 4 is the title, 6 the description, 8 the call to
     * action, 5 the sponsor text, 7 the rating, 0 the icon and 1 the main image.
     */
    private val imageAssets = listOf(
        asset(4, "title", "text", "Title"), asset(6, "data", "value", "Desc"), asset(8, "data", "value", "Install"),
        asset(5, "data", "value", "Brand"), asset(7, "data", "value", "4.5"),
        asset(0, "img", "url", "http://127.0.0.1/icon.png"), asset(1, "img", "url", "http://127.0.0.1/main.png"),
    )

    /** A bid response with one bid whose adm is the OpenRTB native markup of these assets. */
    private fun bid(assets: List<JSONObject>, link: String? = "https://127.0.0.1/landing") = JSONObject().put(
        "seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(JSONObject()
            .put("adm", JSONObject().put("native", JSONObject().put("assets", JSONArray(assets))
                .put("link", link?.let { JSONObject().put("url", it).put("clicktrackers", JSONArray().put("http://127.0.0.1/clk")) })
                .put("imptrackers", JSONArray().put("http://127.0.0.1/imp"))).toString())
            .put("ext", JSONObject().put("ad_markup", JSONObject().put("type", "native")).put("imptracker", "http://127.0.0.1/ext-imp"))))),
    ).toString()

    /**
     * Runs every task queued on the main looper, which is where native ad loads deliver their
     * results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * The index is the ad kind: 0 is small image, 1 is medium image and 2 is medium video.
     */
    private val factories = listOf(NativeAdFactory::createSmallImageAd, NativeAdFactory::createMediumImageAd, NativeAdFactory::createMediumVideoAd)
    /**
     * The first lambda collects URLs the ad asks to open and the second collects tracker URLs it
     * sends. The unit id embeds the kind, and the default kind 1 gives a medium image ad.
     */
    private fun ad(kind: Int = 1, sent: MutableList<String> = mutableListOf(), opened: MutableList<String> = mutableListOf()) =
        factories[kind](context, tracker, userEvents, audio, "unit-$kind", visibility, { opened += it }, { sent += it }, ViewLifecycleOwnerSingleton())
            .apply { interactionListener = interactions }

    @Test
    fun factoriesGiveAdsWithMatchingRequirementsAndTimeoutFormat() {
        // Pairs are in factory order, so index i gives the requirements and timeout format
        // expected from factories[i].
        val expected = listOf(
            minimalRequirements to AdFormatType.NATIVE_SMALL_IMAGE,
            imageRequirements to AdFormatType.NATIVE_MEDIUM_IMAGE,
            videoRequirements to AdFormatType.NATIVE_MEDIUM_VIDEO,
        )
        expected.forEachIndexed { i, (requirements, format) ->
            val ad = ad(i) as MediationNativeAd
            assertSame(requirements, ad.nativeAdOrtbRequestRequirements)
            // The timeout manager is only reachable through its private field, so it is read by
            // reflection.
            val manager = MediationNativeAd::class.java.getDeclaredField("createLoadTimeoutManager")
                .apply { isAccessible = true }.get(ad) as AdCreateLoadTimeoutManager
            assertEquals(format, manager.adFormat)
            // All three formats are expected to share the same nine-second timeout.
            assertEquals(9.seconds, manager.calculateTimeout())
            // Loading with a null listener still logs a create_to_load metric tagged with the
            // lowercased format, for example NATIVE_SMALL_IMAGE gives native_small_image.
            ad.load(bid(imageAssets), null)
            assertTrue(logs("ClientMetrics").last().startsWith("create_to_load {ad_type=${format.name.lowercase()}}"))
        }
    }

    @Test
    fun loadedAdGivesMarkupAssetsAndReportsImpressionAndClicks() {
        val sent = mutableListOf<String>()
        val opened = mutableListOf<String>()
        val ad = ad(1, sent, opened)
        // load returns before the result is known, so the ad reports not loaded until the looper
        // is idled.
        ad.load(bid(imageAssets), loadListener)
        assertFalse(ad.isLoaded())
        idle()
        assertEquals(listOf("loaded unit-1"), events)
        assertTrue(ad.isLoaded())
        // The rating string "4.5" comes back as the float 4.5. The video is null because the
        // markup has no video asset.
        assertEquals(
            listOf("Title", "Desc", "Install", "http://127.0.0.1/icon.png", "http://127.0.0.1/main.png", 4.5f, "Brand", null),
            listOf(ad.title, ad.description, ad.callToActionText, ad.iconUri, ad.mainImageUri, ad.rating, ad.sponsorText, ad.video),
        )
        ad.handleImpression()
        ad.handleIconClick()
        ad.handleMainImageClick()
        ad.handleGeneralAdClick()
        // One impression and three clicks, whether on the icon, the main image or the ad itself,
        // each reach the interaction listener exactly once.
        assertEquals(listOf("loaded unit-1", "impression", "click", "click", "click"), events)
        // The impression sends the markup's imptrackers entry and each click sends the
        // clicktrackers entry. The ext imptracker is not sent here and only shows up in the event
        // log.
        assertEquals(listOf("http://127.0.0.1/imp") + List(3) { "http://127.0.0.1/clk" }, sent)
        assertEquals(List(3) { "https://127.0.0.1/landing" }, opened)
        // Each logged event carries the format, ad unit, markup type from ext.ad_markup and the
        // ext imptracker.
        assertEquals(
            listOf("show", "click", "click", "click").map { "$it native_medium_image unit-1 native http://127.0.0.1/ext-imp" },
            logs("NativeAdEventTracker"),
        )

        // destroy clears the loaded state, the parsed assets and the interaction listener.
        ad.destroy()
        assertFalse(ad.isLoaded())
        assertNull(ad.title)
        assertNull(ad.interactionListener)
    }

    @Test
    fun failedLoadsReachTheListener() {
        val ad = ad()
        // Two distinct failures: a response with no seatbid at all, and native markup whose
        // "assets" key is renamed so no assets can be found. Each one reports a failure once.
        ad.load("{}", loadListener)
        ad.load(bid(emptyList()).replace("assets", "none"), loadListener)
        idle()
        assertEquals(listOf("failed unit-1", "failed unit-1"), events)
        assertFalse(ad.isLoaded())
    }

    @Test
    fun videoAdGivesVideoViewAndNextBidResetsIt() {
        val ad = ad(2)
        ad.load(bid(imageAssets + asset(3, "video", "vasttag", vast)), null)
        idle()
        // Repeated reads of `video` return the same view instance rather than creating a new one.
        val video = ad.video!!
        assertSame(video, ad.video)
        assertEquals("http://127.0.0.1/v.mp4", video.contentDescription)
        // performClick returns true only when a click listener is attached, and the click is
        // reported like any other general click.
        assertTrue(video.performClick())
        assertEquals(listOf("click"), events)

        // The second bid has only a title. Assets are replaced rather than merged, so the
        // description and video disappear and the old view's contentDescription is cleared.
        ad.load(bid(listOf(asset(4, "title", "text", "Next"))), null)
        idle()
        assertNull(ad.video)
        assertNull(video.contentDescription)
        assertEquals("Next", ad.title)
        assertNull(ad.description)
    }

    @Test
    fun clicksAreHandledOnlyByALoadedRendererWithALinkButImpressionsAlwaysReachTheListener() {
        // Before any load a click is dropped, but an impression is still forwarded.
        val ad = ad()
        ad.handleGeneralAdClick()
        ad.handleImpression()
        assertEquals(listOf("impression"), events)
        // With link = null the markup has no link object, so clicks stay unhandled even after a
        // successful load.
        ad.load(bid(imageAssets, link = null), null)
        idle()
        ad.handleGeneralAdClick()
        assertEquals(listOf("impression"), events)
    }

    /**
     * All banners built here share the given timeout manager. The index follows the same kind
     * order as `factories`.
     */
    private fun banner(kind: Int, manager: AdCreateLoadTimeoutManager): NativeBanner = listOf(
        NativeBannerFactory::createSmallImageBanner, NativeBannerFactory::createMediumImageBanner, NativeBannerFactory::createMediumVideoBanner,
    )[kind](context, tracker, userEvents, "banner-$kind", true, visibility, {}, {}, manager)

    /**
     * Collects non-null contentDescriptions depth-first, with each parent before its children,
     * across the whole view tree.
     */
    private fun descriptions(view: View): List<CharSequence> =
        listOfNotNull(view.contentDescription) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descriptions(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun bannersLoadAndShowThroughTheirContainer() {
        val shown = mutableListOf<String>()
        // One manager is shared by all three banners even though its format is medium image, which
        // is what lets the start-time check below observe the sharing.
        val manager = AdCreateLoadTimeoutManager(AdFormatType.NATIVE_MEDIUM_IMAGE, MediationNativeAd.TIMEOUT)
        val banners = (0..2).map { banner(it, manager) }
        listOf(minimalRequirements, imageRequirements, videoRequirements).forEachIndexed { i, requirements ->
            assertSame(requirements, (banners[i] as BannerAdContract).nativeAdOrtbRequestRequirements)
        }
        val listener = object : BannerAdShowListener {
            override fun onAdShowSuccess(adInfo: AdInfo) { shown += adInfo.adUnitId }
            override fun onAdShowFailed(adInfo: AdInfo, reason: String) {}
            override fun onAdHidden(adInfo: AdInfo) {}
        }
        // Banners are loaded and shown as soon as load returns, without idling the looper.
        banners.forEach {
            it.adShowListener = listener
            assertSame(listener, it.adShowListener)
            it.load(bid(imageAssets + asset(3, "video", "vasttag", vast)), loadListener)
            assertTrue(it.isLoaded)
            assertTrue(it.isViewShown.value)
        }
        assertEquals(listOf("loaded banner-0", "loaded banner-1", "loaded banner-2"), events)
        assertEquals(listOf("banner-0", "banner-1", "banner-2"), shown)
        val icon = "http://127.0.0.1/icon.png"
        // The small banner shows only the icon, the medium image banner shows the icon and main
        // image, and the video banner shows the icon and the VAST media URL.
        assertEquals(
            listOf(listOf(icon), listOf(icon, "http://127.0.0.1/main.png"), listOf(icon, "http://127.0.0.1/v.mp4")),
            banners.map { descriptions(it) },
        )

        // Setting the start time on one banner writes it through to the shared manager, so another
        // banner reads the same value.
        banners[1].createAdObjectStartTime = 1234L
        assertEquals(1234L, manager.createAdObjectStartTime)
        assertEquals(1234L, banners[0].createAdObjectStartTime)

        var reportedFirst = false
        // The touch listener records whether the touch log already existed when it ran. This shows
        // the banner logs the touch before handing the event to the listener.
        banners[1].setOnTouchListener { _, _ -> reportedFirst = logs("DetectTouchUtils").isNotEmpty(); true }
        banners[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 6f, 0))
        assertTrue(reportedFirst)
        // The log line holds the action name, the view name and the touch coordinates.
        assertEquals(listOf("com.moloco ACTION_DOWN NativeBannerView @5.0,6.0"), logs("DetectTouchUtils"))

        // destroy also removes every child view from the banner container.
        banners[1].destroy()
        assertFalse(banners[1].isLoaded)
        assertFalse(banners[1].isViewShown.value)
        assertEquals(0, banners[1].childCount)
    }

    @Test
    fun requirementSetsAndFormatLookup() {
        // A single event tracker requirement that every set below shares.
        val events = listOf(Requirements.EventTracker(1, listOf(1)))
        val minimal = listOf(
            Requirements.Asset.Title(4, true, 70), Requirements.Asset.Data(5, false, 1, 25), Requirements.Asset.Data(8, true, 12, 100),
            Requirements.Asset.Image(0, true, 1), Requirements.Asset.Data(6, false, 2, 150), Requirements.Asset.Data(7, false, 3, 5),
        )
        // associateBy keeps the last asset for each id, so an extra asset with an existing id
        // would replace the minimal one.
        fun set(vararg extra: Requirements.Asset) = Requirements((minimal + extra).associateBy { it.id }, events)
        assertEquals(set(), minimalRequirements)
        // The image set adds a required main image with id 1, and the video set adds a required
        // video with id 3.
        assertEquals(set(Requirements.Asset.Image(1, true, 3)), imageRequirements)
        assertEquals(set(Requirements.Asset.Video(3, true)), videoRequirements)
        assertEquals(false, createTitleAsset(false).isRequired)

        // Without a video asset the format is small image. A required video gives medium video,
        // while a video created with false falls back to medium image.
        assertEquals(AdFormatType.NATIVE_SMALL_IMAGE, NativeAdFactory.adFormatFor(set()))
        assertEquals(AdFormatType.NATIVE_MEDIUM_VIDEO, NativeAdFactory.adFormatFor(set(createVideoAsset())))
        assertEquals(AdFormatType.NATIVE_MEDIUM_IMAGE, NativeAdFactory.adFormatFor(set(createVideoAsset(false))))
    }

    @Test
    fun showListenerWrappersForwardEachCallback() {
        val calls = mutableListOf<String>()
        val target = object : VastAdShowListener {
            override fun onAdShowSuccess(isMuted: Boolean) { calls += "success $isMuted" }
            override fun onAdShowFailed(internalShowError: InternalShowError) { calls += internalShowError.errorName() }
            override fun onAdHidden() { calls += "hidden" }
        }
        // Both wrappers are expected to forward each of the three callbacks unchanged, including
        // the error passed to onAdShowFailed.
        listOf(createShowListenerWrapper(target), createNativeBannerAdShowListener(target)).forEach {
            it.onAdShowSuccess(true)
            it.onAdShowFailed(NativeAdError.NATIVE_AD_PREPARED_ASSETS_NULL_ERROR)
            it.onAdHidden()
        }
        assertEquals(List(2) { listOf("success true", "NATIVE_AD_PREPARED_ASSETS_NULL_ERROR", "hidden") }.flatten(), calls)
    }

    @Test
    fun retryCodesMetricKeysAndErrorNames() {
        // From this sample the retryable codes are 200, 302, 408, 429, 500 and 503, while 400, 404
        // and 499 are not retried.
        assertEquals(
            listOf(200, 302, 408, 429, 500, 503),
            listOf(200, 302, 400, 404, 408, 429, 499, 500, 503).filter(RetryPolicy::retryableCode),
        )
        // The key strings are listed in enum declaration order.
        assertEquals(listOf("reason", "ad_type", "result", "country", "attempt"), ClientMetricsKey.values().map { it.key })
        assertEquals("NATIVE_AD_ORTB_RESPONSE_NULL_ERROR", NativeAdError.NATIVE_AD_ORTB_RESPONSE_NULL_ERROR.errorName())
    }
}
