package core.dispatch

/** Thrown (or reported) when the handler of an undelivered element fails. */
internal class UndeliveredElementException(message: String, cause: Throwable) : RuntimeException(message, cause)
