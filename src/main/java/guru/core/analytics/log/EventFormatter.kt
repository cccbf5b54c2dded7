package guru.core.analytics.log

import java.util.logging.Formatter
import java.util.logging.LogRecord

/**
 * Event lines are already stamped by EventEngine.logEvent, so only the message is written.
 */
class EventFormatter : Formatter() {
    /**
     * The message is used raw: no level, no time, and placeholders are not filled in.
     */
    override fun format(record: LogRecord): String = "${record.message}\n"
}
