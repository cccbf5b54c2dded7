package core.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * Stands in for a main dispatcher that could not be loaded: any use throws the missing-dispatcher
 * error, with the [cause] of the failure and the factory's [errorHint].
 */
internal class MainDispatcherError(
    private val cause: Throwable?,
    private val errorHint: String?
) : MainCoroutineDispatcher() {

    override val immediate: MainCoroutineDispatcher
        get() = this

    /**
     * Even asking whether to dispatch throws, so the failure shows at first use, not when this is
     * created.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = missing()

    override fun dispatch(context: CoroutineContext, block: Runnable): Nothing = missing()

    private fun missing(): Nothing {
        // With no cause, missingMainDispatcher() raises the error. Otherwise the cause is chained
        // and any hint follows ". ".
        if (cause == null) missingMainDispatcher()
        throw IllegalStateException(
            "Module with the Main dispatcher is missing" + (errorHint?.let { ". $it" } ?: ""),
            cause
        )
    }

    /**
     * With no cause this reads "Dispatchers.Main[missing]".
     */
    override fun toString(): String = "Dispatchers.Main[missing${cause?.let { ", cause=$it" } ?: ""}]"
}
