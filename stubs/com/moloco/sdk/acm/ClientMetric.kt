// Stand-in for the metrics library's timer event: its name, tags and start time.
package com.moloco.sdk.acm

import android.os.SystemClock

class ClientMetric(val name: String) {
    val startMillis: Long = SystemClock.elapsedRealtime()
    val tags = linkedMapOf<String, String>()

    fun withTag(key: String, value: String): ClientMetric = apply { tags[key] = value }
}
