// Stand-in for the renderer's native ad renderer: takes its assets from the OpenRTB native markup
// (asset ids as the request numbers them), handles clicks through the markup's links and fires its
// trackers; with a view provider it shows the ad in a container.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.view.ViewGroup
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.NativeAdError
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import kotlin.time.Duration

class NativeAdRenderer(
    private val adm: String,
    private val externalLinkHandler: ExternalLinkHandler,
    private val persistentHttpRequest: PersistentHttpRequest,
    private val viewProvider: NativeAdViewProvider? = null,
) : AdLoad {
    class Video(val vastAd: String)

    class Assets(
        val titles: Map<Int, String>,
        val images: Map<Int, String>,
        val data: Map<Int, String>,
        val videos: Map<Int, Video>,
        val links: Map<Int, String>,
        val link: String?,
        val clickTrackers: List<String>,
        val impTrackers: List<String>,
    )

    var assets: Assets? = null
        private set
    override val isLoaded = MutableStateFlow(false)

    override fun load(timeout: Duration, listener: AdLoad.Listener?) {
        assets = runCatching { parse(JSONObject(adm).let { it.optJSONObject("native") ?: it }) }.getOrNull()
        if (assets == null) {
            listener?.onLoadError(NativeAdError.NATIVE_AD_ORTB_RESPONSE_NULL_ERROR.errorName())
        } else {
            isLoaded.value = true
            listener?.onLoad()
        }
    }

    /** True when the asset (or the ad) has a link: its click trackers fire and the link opens. */
    fun handleClick(assetId: Int?): Boolean {
        val assets = assets ?: return false
        val url = assets.links[assetId] ?: assets.link ?: return false
        assets.clickTrackers.forEach(persistentHttpRequest::send)
        externalLinkHandler(url)
        return true
    }

    fun handleImpression() {
        assets?.impTrackers?.forEach(persistentHttpRequest::send)
    }

    fun show(container: ViewGroup, listener: NativeAdShowListener) {
        val assets = assets
        if (assets == null || viewProvider == null) {
            listener.onAdShowFailed(NativeAdError.NATIVE_AD_PREPARED_ASSETS_NULL_ERROR)
            return
        }
        container.addView(viewProvider.createView(container.context, assets, ::handleClick), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        handleImpression()
        listener.onAdShowSuccess(false)
    }

    private fun parse(native: JSONObject): Assets {
        val titles = HashMap<Int, String>()
        val images = HashMap<Int, String>()
        val data = HashMap<Int, String>()
        val videos = HashMap<Int, Video>()
        val links = HashMap<Int, String>()
        val list = native.getJSONArray("assets")
        for (i in 0 until list.length()) {
            val asset = list.getJSONObject(i)
            val id = asset.getInt("id")
            asset.optJSONObject("title")?.let { titles[id] = it.getString("text") }
            asset.optJSONObject("img")?.let { images[id] = it.getString("url") }
            asset.optJSONObject("data")?.let { data[id] = it.getString("value") }
            asset.optJSONObject("video")?.let { videos[id] = Video(it.getString("vasttag")) }
            asset.optJSONObject("link")?.let { links[id] = it.getString("url") }
        }
        val link = native.optJSONObject("link")
        return Assets(
            titles, images, data, videos, links,
            link?.optString("url")?.takeIf { it.isNotEmpty() },
            strings(link?.optJSONArray("clicktrackers")),
            strings(native.optJSONArray("imptrackers")),
        )
    }

    private fun strings(array: JSONArray?): List<String> = List(array?.length() ?: 0) { array!!.getString(it) }
}
