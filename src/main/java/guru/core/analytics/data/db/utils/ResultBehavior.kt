package guru.core.analytics.data.db.utils

/**
 * Represents a behavior of the transaction after it is over: success, ignore or error.
 */
enum class ResultBehavior {
    /**
     * Tells callers how to treat a finished transaction.
     */
    SUCCESS, IGNORE, ERROR
}
