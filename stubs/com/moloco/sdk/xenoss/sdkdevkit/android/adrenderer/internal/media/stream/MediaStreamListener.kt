// Stand-in for the renderer's media stream progress listener (type only).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

interface MediaStreamListener
