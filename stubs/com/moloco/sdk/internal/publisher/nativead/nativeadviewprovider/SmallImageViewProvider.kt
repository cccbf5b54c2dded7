// Stand-in for the SDK's small native layout: icon, title, description, sponsor, rating and call to
// action in a column; images show their URI as content description.
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider

class SmallImageViewProvider : NativeAdViewProvider {
    override fun createView(context: Context, assets: NativeAdRenderer.Assets, onClick: (Int?) -> Unit): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setOnClickListener { onClick(null) }
            NativeAdViewExtractor.extractIcon(assets, onClick)?.let { addView(image(context, it)) }
            listOfNotNull(
                NativeAdViewExtractor.extractTitle(assets, onClick),
                NativeAdViewExtractor.extractDescription(assets, onClick),
                NativeAdViewExtractor.extractSponsorText(assets, onClick),
                NativeAdViewExtractor.extractRating(assets, onClick)?.let { NativeAdViewExtractor.Text(it.rating.toString(), it.onClick) },
                NativeAdViewExtractor.extractCallToAction(assets, onClick),
            ).forEach { text -> addView(TextView(context).apply { setText(text.text); setOnClickListener { text.onClick() } }) }
        }

    companion object {
        fun image(context: Context, image: NativeAdViewExtractor.Image): View = ImageView(context).apply {
            contentDescription = image.uri
            setOnClickListener { image.onClick() }
        }
    }
}
