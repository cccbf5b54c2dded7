package guru.core.analytics.data.db.model

import androidx.annotation.IntDef

/**
 * 0 forces an upload at once (EventSink), 5 is session_active, 10 the default.
 */
@IntDef(0, 5, 10)
@Retention(AnnotationRetention.SOURCE)
annotation class EventPriority
