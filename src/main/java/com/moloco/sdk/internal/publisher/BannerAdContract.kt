package com.moloco.sdk.internal.publisher

import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements

/** What a native ad object tells the mediation layer to put in its bid request. */
interface BannerAdContract {
    val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements
}
