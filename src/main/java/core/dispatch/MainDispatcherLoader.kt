package core.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher
import java.util.ServiceLoader

/**
 * Utilities for accessing MainDispatcher service in a safe way,
 * so in case of an error in service-loading machinery we won't crash the user program,
 */
internal object MainDispatcherLoader {

    /**
     * Fast loading is on unless the system property is set to false.
     */
    private val FAST_SERVICE_LOADER_ENABLED = SystemProps.booleanProperty("kotlinx.coroutines.fast.service.loader", true)

    @JvmField
    val mainDispatcher: MainCoroutineDispatcher = loadMainDispatcher()

    private fun loadMainDispatcher(): MainCoroutineDispatcher {
        return try {
            val factories = if (FAST_SERVICE_LOADER_ENABLED) {
                FastServiceLoader.loadServices()
            } else {
                ServiceLoader.load(
                    DispatcherFactory::class.java,
                    DispatcherFactory::class.java.classLoader
                ).iterator().asSequence().toList()
            }

            // The factory with the highest loadPriority wins; when no factories are found, an
            // error dispatcher with no cause is returned.
            val factory = factories.maxByOrNull { it.loadPriority()} ?: return createErrorDispatcher(null)
            tryCreateDispatcher(factory, factories)
        } catch (t: Throwable) {
            // Any failure while loading becomes an error dispatcher instead of propagating out of
            // this object's initialization.
            createErrorDispatcher(t)
        }
    }
}
