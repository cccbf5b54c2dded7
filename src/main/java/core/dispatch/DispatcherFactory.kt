package core.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Creates a main dispatcher. Implementations are found by service loading
 * (META-INF/services/core.dispatch.DispatcherFactory); the one with the highest [loadPriority] wins.
 */
interface DispatcherFactory {
    /** Creates the dispatcher; [allFactories] are all the factories that were loaded, this one included. */
    fun createDispatcher(allFactories: List<DispatcherFactory>): MainCoroutineDispatcher

    /**
     * The highest wins, so any factory above 0 overrides AndroidDispatcherFactory.
     */
    fun loadPriority(): Int

    /** A hint added to the error when this factory fails. */
    fun hintOnError(): String? = null
}
