/*
 * Builds NativeBannerView instances in three variants by pairing a view provider with a
 * requirements value and passing the caller's other arguments straight through. Each method
 * creates a new view provider and wraps it, with externalLinkHandler and the requirements, in
 * NativeBannerView.NativeAdParams. It then hands that to the view along with the shared services.
 * Unlike the mediation ad builders, the timeout manager here is taken from the caller, so its
 * format is neither derived from the requirements nor checked against them.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import com.moloco.sdk.internal.publisher.AdCreateLoadTimeoutManager
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.MediumImageViewProvider
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.MediumVideoViewProvider
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.SmallImageViewProvider
import com.moloco.sdk.internal.services.AppLifecycleTracker
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CustomUserEventBuilder
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentHttpRequest

internal object NativeBannerFactory {
    /**
     * Pairs MediumImageViewProvider with imageRequirements; this provider is built with no
     * arguments.
     */
    fun createMediumImageBanner(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        adUnitId: String,
        isEnabled: Boolean,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager
    ): NativeBanner {
        // The local name only labels which requirements value goes into NativeAdParams below; it
        // is not used again.
        val nativeAdRequirements = imageRequirements
        // externalLinkHandler goes both into NativeAdParams and directly into the view, so both
        // receive the same instance.
        return NativeBannerView(
            context,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            adUnitId,
            isEnabled,
            NativeBannerView.NativeAdParams(
                MediumImageViewProvider(),
                externalLinkHandler,
                nativeAdRequirements
            ),
            viewVisibilityTracker,
            externalLinkHandler,
            persistentHttpRequest,
            adCreateLoadTimeoutManager
        )
    }

    /**
     * Pairs MediumVideoViewProvider with videoRequirements. This is the only provider here that is
     * given externalLinkHandler, so the video layout, the params and the view all receive the same
     * handler instance.
     */
    fun createMediumVideoBanner(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        adUnitId: String,
        isEnabled: Boolean,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager
    ): NativeBanner {
        val nativeAdRequirements = videoRequirements
        // isEnabled is passed through unchanged; this factory does not read or act on it.
        return NativeBannerView(
            context,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            adUnitId,
            isEnabled,
            NativeBannerView.NativeAdParams(
                MediumVideoViewProvider(externalLinkHandler),
                externalLinkHandler,
                nativeAdRequirements
            ),
            viewVisibilityTracker,
            externalLinkHandler,
            persistentHttpRequest,
            adCreateLoadTimeoutManager
        )
    }

    /**
     * Pairs SmallImageViewProvider with minimalRequirements, the same requirements value that
     * NativeAdFactory maps to NATIVE_SMALL_IMAGE.
     */
    fun createSmallImageBanner(
        context: Context,
        appLifecycleTrackerService: AppLifecycleTracker,
        customUserEventBuilderService: CustomUserEventBuilder,
        adUnitId: String,
        isEnabled: Boolean,
        viewVisibilityTracker: ViewVisibilityTracker,
        externalLinkHandler: ExternalLinkHandler,
        persistentHttpRequest: PersistentHttpRequest,
        adCreateLoadTimeoutManager: AdCreateLoadTimeoutManager
    ): NativeBanner {
        val nativeAdRequirements = minimalRequirements
        return NativeBannerView(
            context,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            adUnitId,
            isEnabled,
            NativeBannerView.NativeAdParams(
                SmallImageViewProvider(),
                externalLinkHandler,
                nativeAdRequirements
            ),
            viewVisibilityTracker,
            externalLinkHandler,
            persistentHttpRequest,
            adCreateLoadTimeoutManager
        )
    }
}
