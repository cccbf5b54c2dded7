// Stand-in for the renderer's decoder event (type only).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec

sealed class DecEvent
