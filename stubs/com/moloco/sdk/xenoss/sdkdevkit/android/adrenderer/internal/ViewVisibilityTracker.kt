// Stand-in for the renderer's view visibility tracker (passed through; no members called here).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

interface ViewVisibilityTracker
