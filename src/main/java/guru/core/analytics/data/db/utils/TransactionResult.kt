package guru.core.analytics.data.db.utils

/**
 * Represents a result of a transaction.
 *
 * @param R A type of the result.
 * @param value Result payload.
 * @param behavior One of the [ResultBehavior] values.
 * @param cause Exception that has happened during the transaction with [ResultBehavior.ERROR].
 */
data class TransactionResult<R>(
    val value: R?,
    val behavior: ResultBehavior,
    val cause: Throwable? = null
) {

    companion object {

        /**
         * Success may carry a null value when no payload is needed.
         */
        fun <R> obtainSuccessResult(value: R? = null): TransactionResult<R> {
            return TransactionResult(value, ResultBehavior.SUCCESS, null)
        }

        /**
         * Ignore and error results never carry a value.
         */
        fun <R> obtainIgnoreResult(): TransactionResult<R> {
            return TransactionResult(null, ResultBehavior.IGNORE, null)
        }

        /**
         * The cause is optional, so an error may have no exception attached.
         */
        fun <R> obtainErrorResult(cause: Throwable? = null): TransactionResult<R> {
            return TransactionResult(null, ResultBehavior.ERROR, cause)
        }
    }
}
