// Stand-in for the SDK's persistent HTTP transport: sends a tracking URL.
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

fun interface PersistentHttpRequest {
    fun send(url: String)
}
