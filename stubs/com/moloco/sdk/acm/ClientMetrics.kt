// Stand-in for the metrics library: timers start on creation and are logged with their elapsed
// time when recorded.
package com.moloco.sdk.acm

import android.os.SystemClock
import android.util.Log

object ClientMetrics {
    fun startTimerEvent(name: String): ClientMetric = ClientMetric(name)

    fun recordTimerEvent(metric: ClientMetric) {
        Log.d("ClientMetrics", "${metric.name} ${metric.tags} ${SystemClock.elapsedRealtime() - metric.startMillis}ms")
    }
}
