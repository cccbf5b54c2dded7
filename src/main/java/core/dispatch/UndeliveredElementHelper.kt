@file:JvmName("UndeliveredElementHelper")

package core.dispatch

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/**
 * Returns a cancellation callback that passes [element] to [handler]
 * and reports a failure of the handler to [context].
 */
internal fun <E> onUndeliveredElement(handler: (E) -> Unit, element: E, context: CoroutineContext): (Throwable) -> Unit = { _: Throwable ->
    callUndeliveredHandler(handler, element, context)
}

/**
 * Needed because handleCoroutineException is an internal coroutines API.
 */
@OptIn(InternalCoroutinesApi::class)
internal fun <E> callUndeliveredHandler(
    function: (E) -> Unit,
    element: E,
    context: CoroutineContext
) {
    val exception = invokeOrReport(function, element)
    // A handler failure goes to the context's exception handling instead of being thrown to the
    // caller.
    if (exception != null) handleCoroutineException(context, exception)
}

/**
 * Invokes the specified [handler] with the specified [element] and returns
 * an [UndeliveredElementException] (bundled with the original exception) if it throws.
 * If an [exception] is provided, the failure is added as suppressed to it instead,
 * unless it is already the cause of [exception].
 */
internal fun <E> invokeOrReport(
    handler: (E) -> Unit,
    element: E,
    exception: UndeliveredElementException? = null
): UndeliveredElementException? {
    return try {
        handler(element)
        // On success the passed exception comes back unchanged, or null if none was passed.
        exception
    } catch (ex: Throwable) {
        // an exception passed in by the caller collects the failure as suppressed
        if (exception == null || exception.cause === ex) {
            // When ex is already the cause of the passed exception, a new exception wrapping ex is
            // returned and the passed one is not used.
            UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        } else {
            exception.addSuppressed(ex)
            exception
        }
    }
}
