// Stand-in for the renderer's video privacy info interface (type only).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec

interface VideoPrivacyInfoAware
