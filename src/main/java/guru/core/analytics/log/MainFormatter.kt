/*
 * Formats log records with a millisecond timestamp in the US locale.
 */
package guru.core.analytics.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Formatter
import java.util.logging.LogRecord

/**
 * One line per record: time, level, message.
 */
class MainFormatter : Formatter() {
    /**
     * A single instance reused for every record; SimpleDateFormat keeps mutable state between
     * calls.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * record.millis is the event time, so the line shows when the record was made, not when it was
     * formatted.
     */
    override fun format(record: LogRecord): String =
        "${dateFormat.format(Date(record.millis))} ${record.level.name} ${record.message}\n"
}
