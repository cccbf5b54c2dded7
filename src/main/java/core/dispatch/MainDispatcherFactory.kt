@file:JvmName("MainDispatcherFactory")

package core.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Creates a [MainDispatcherError] for the given [cause] and [hintOnError].
 * When error dispatchers are disabled, [cause] is thrown instead,
 * or the [missing dispatcher][missingMainDispatcher] error if there is no cause.
 */
internal fun createErrorDispatcher(cause: Throwable?, hintOnError: String? = null): MainDispatcherError =
    if (useErrorDispatcher) {
        MainDispatcherError(cause, hintOnError)
    } else {
        // With no cause, missingMainDispatcher throws; its Nothing return type lets it stand in
        // the throw expression.
        throw cause ?: missingMainDispatcher()
    }

/**
 * Tests whether a given [dispatcher] is a missing dispatcher error
 * resulting from a call to [createErrorDispatcher]
 */
@JvmName("isMissing")
internal fun isMissingDispatcher(dispatcher: MainCoroutineDispatcher) =
    dispatcher.immediate is MainDispatcherError

internal fun missingMainDispatcher(): Nothing =
    throw IllegalStateException(
        "Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                "and ensure it has the same version as 'kotlinx-coroutines-core'"
    )

/**
 * Always true here, so createErrorDispatcher returns an error dispatcher and never takes the
 * throwing branch.
 */
private val useErrorDispatcher: Boolean = true

internal fun tryCreateDispatcher(factory: DispatcherFactory, factories: List<DispatcherFactory>): MainCoroutineDispatcher {
    return try {
        // The factory receives the full list of loaded factories, including itself.
        factory.createDispatcher(factories)
    } catch (t: Throwable) {
        // A factory failure is kept as the cause, paired with that factory's own hint.
        createErrorDispatcher(t, factory.hintOnError())
    }
}
