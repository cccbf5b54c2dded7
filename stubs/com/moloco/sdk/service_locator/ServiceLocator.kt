// Stand-in for the SDK's service locator: the banner dependencies the native banner container takes
// (nothing of them is read here).
package com.moloco.sdk.service_locator

object ServiceLocator {
    object PublisherModule {
        class BannerDependency

        fun bannerDependency(): BannerDependency = BannerDependency()
    }
}
