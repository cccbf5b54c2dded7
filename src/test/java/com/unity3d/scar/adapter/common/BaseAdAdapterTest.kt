/*
 * Tests BaseAdAdapter's shared logic through an anonymous subclass whose interstitial loads put a
 * LoadedAd into loadedAds keyed by placement ID. A stub AdManager records initialize and setMute
 * calls in log. showAd finds an ad by placement ID and shows it on the UI thread, or reports a
 * NO_AD_ERROR through the ErrorHandler, which appends to errors. The GmaError factory checks pin
 * each code, description and argument array.
 */
package com.unity3d.scar.adapter.common

import ads.AdConfig
import ads.AdPlacement
import ads.LoadedAd
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.RelativeLayout
import manager.AdLoadListener
import manager.AdManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseAdAdapterTest {
    /**
     * Built on first use, so a test that never touches the activity skips its setup.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val log = mutableListOf<Any?>()
    private val errors = mutableListOf<AdError>()

    /** A concrete adapter as the ads SDK hands one in: its interstitials go into loadedAds. */
    private val adapter = object : BaseAdAdapter(ErrorHandler { errors += it }) {
        init {
            // initialize and setMute on the adapter reach this manager, as the third test shows.
            adManager = object : AdManager {
                override fun initialize(c: Context, id: String, config: AdConfig, l: AdLoadListener) { log.add(listOf("init", id, config)) }
                override fun setMute(c: Context, mute: Boolean, l: AdLoadListener) { log.add(listOf("mute", mute)) }
            }
        }
        override fun loadBanner(c: Context, r: RelativeLayout, p: AdPlacement, w: Int, h: Int, cb: BannerCallback) {}
        override fun loadRewarded(c: Context, p: AdPlacement, cb: RewardedAdLoadCallback) {}
        override fun loadInterstitial(c: Context, p: AdPlacement, cb: AdLoadCallback) {
            // Each LoadedAd logs its placement ID, the activity it was shown with, and whether it
            // ran on the main looper.
            loadedAds[p.placementId] = LoadedAd { a -> log.add(listOf(p.placementId, a, Looper.myLooper() == Looper.getMainLooper())) }
        }
    }

    @Test
    fun showAdShowsTheLoadedAdOnTheUiThread() {
        adapter.loadInterstitial(activity, AdPlacement("video", "unit-1"), object : AdLoadCallback {})
        // showAd is called from a plain thread and joined: currentAd is set at once, while the
        // show itself is posted to the main looper, so log stays empty until idle.
        Thread { adapter.showAd(activity, "unit-1", "video") }.apply { start(); join() }
        assertSame(adapter.loadedAds["video"], adapter.currentAd)
        assertEquals(listOf<Any>(), log)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf("video", activity, true)), log)
        assertEquals(listOf<AdError>(), errors)
    }

    @Test
    fun showAdWithoutLoadedAdReportsNoAd() {
        adapter.loadInterstitial(activity, AdPlacement("video", "unit-1"), object : AdLoadCallback {})
        // The lookup is by placement ID, so "rewarded" finds nothing even though an ad is loaded
        // for "video".
        adapter.showAd(activity, "unit-2", "rewarded")
        shadowOf(Looper.getMainLooper()).idle()
        val e = errors.single()
        assertEquals(AdErrorCode.NO_AD_ERROR, e.code)
        assertEquals("GMA", e.domain)
        // The arguments are placement ID, ad unit ID, then the message; currentAd stays null and
        // nothing is shown.
        assertArrayEquals(arrayOf("rewarded", "unit-2", "Could not find ad for placement 'rewarded'."), e.errorArguments)
        assertEquals(null, adapter.currentAd)
        assertEquals(listOf<Any>(), log)
    }

    @Test
    fun initializeAndSetMuteGoToTheAdManager() {
        val config = AdConfig()
        adapter.initialize(activity, "game-1", config, object : AdLoadListener {})
        adapter.setMute(activity, true, object : AdLoadListener {})
        assertEquals(listOf(listOf("init", "game-1", config), listOf("mute", true)), log)
    }

    @Test
    fun gmaErrorFactories() {
        val p = AdPlacement("video", "unit-1")
        fun check(e: GmaError, code: AdErrorCode, message: String?, vararg args: Any) {
            assertEquals(code, e.code)
            assertEquals(message, e.description)
            assertArrayEquals(args, e.errorArguments)
            assertEquals("GMA", e.domain)
        }
        // unsupported carries only a description and no arguments.
        check(GmaError.unsupported("banner"), AdErrorCode.SCAR_UNSUPPORTED, "banner")
        // Placement-based errors put placement ID and ad unit ID before the description;
        // internalSignalsError below has the description as its only argument.
        check(GmaError.internalLoadError(p, "timeout"), AdErrorCode.INTERNAL_LOAD_ERROR, "timeout", "video", "unit-1", "timeout")
        check(GmaError.internalShowError(p, "gone"), AdErrorCode.INTERNAL_SHOW_ERROR, "gone", "video", "unit-1", "gone")
        check(GmaError.internalSignalsError("no signals"), AdErrorCode.INTERNAL_SIGNALS_ERROR, "no signals", "no signals")
        val notLoaded = "Cannot show ad that is not loaded for placement video"
        // adNotLoaded and queryNotFound build their description from the placement ID.
        check(GmaError.adNotLoaded(p), AdErrorCode.AD_NOT_LOADED_ERROR, notLoaded, "video", "unit-1", notLoaded)
        val noQuery = "Missing queryInfoMetadata for ad video"
        check(GmaError.queryNotFound(p), AdErrorCode.QUERY_NOT_FOUND_ERROR, noQuery, "video", "unit-1", noQuery)
    }
}
