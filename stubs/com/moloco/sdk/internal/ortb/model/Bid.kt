// Stand-in for the SDK's parsed bid: its markup, its extension and its impression tracker.
package com.moloco.sdk.internal.ortb.model

class Bid(
    adm: String,
    val ext: Ext?,
    val nativeAdm: String?,
    val impressionTracker: String?,
) : OrtbBid(adm) {
    class Ext(val adMarkup: OrtbAdMarkup?)
}
