/*
 * Pairs an event with its options and the elapsed-realtime time of its creation.
 */
package guru.core.analytics.impl

import android.os.SystemClock
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.data.model.EventItem

internal class PendingEvent(
    val item: EventItem,
    val options: AnalyticsOptions
) {
    val at = SystemClock.elapsedRealtime()
}
