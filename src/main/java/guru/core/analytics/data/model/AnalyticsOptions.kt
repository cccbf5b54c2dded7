/*
 * Per-event options; priority defaults to 10 and is tagged with EventPriority.
 */
package guru.core.analytics.data.model

import guru.core.analytics.data.db.model.EventPriority

data class AnalyticsOptions(
    @EventPriority val priority: Int = 10
)
