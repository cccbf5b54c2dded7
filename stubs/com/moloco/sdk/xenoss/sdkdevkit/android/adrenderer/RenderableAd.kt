// Stand-in for the renderer's renderable ad (type only).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

interface RenderableAd
