// Stand-in for the SDK's create-to-load timeout manager: the load timeout of a format is what is
// left of its budget since the ad object was created.
package com.moloco.sdk.internal.publisher

import com.moloco.sdk.publisher.AdFormatType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class AdCreateLoadTimeoutManager(val adFormat: AdFormatType, private val timeout: Duration) {
    /** Wall-clock millis of the ad object's creation; 0 while unknown. */
    var createAdObjectStartTime: Long = 0
        @JvmName("assignCreateAdObjectStartTime") set

    fun setCreateAdObjectStartTime(startTime: Long) {
        createAdObjectStartTime = startTime
    }

    fun calculateTimeout(): Duration =
        if (createAdObjectStartTime == 0L) timeout
        else (timeout - (System.currentTimeMillis() - createAdObjectStartTime).milliseconds).coerceAtLeast(Duration.ZERO)
}
