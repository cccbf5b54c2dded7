// Stand-in for the renderer's render parameters.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

interface AdRenderParams
