package core.dispatch

/**
 * Loads the [DispatcherFactory] services by reading the META-INF/services files directly and
 * creating each named class, without java.util.ServiceLoader.
 */
internal object FastServiceLoader {

    /**
     * A listed class that is missing, is not a DispatcherFactory or lacks a no-arg constructor
     * makes this throw.
     */
    fun loadServices(): List<DispatcherFactory> {
        val service = DispatcherFactory::class.java
        val loader = service.classLoader
        // Every such file on the class path counts. Text after '#' and blank lines are dropped,
        // and a class listed twice is created once.
        return loader.getResources("META-INF/services/${service.name}").toList()
            .flatMap { url -> url.openStream().bufferedReader().use { it.readLines() } }
            .map { it.substringBefore('#').trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .map { service.cast(Class.forName(it, true, loader).getDeclaredConstructor().newInstance()) }
    }
}
