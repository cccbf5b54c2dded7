/*
 * An exception for database errors that carries a message and an optional underlying cause.
 */
package guru.core.analytics.data.db.utils

class DatabaseException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
