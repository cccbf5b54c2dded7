package guru.core.analytics.utils

/**
 * Reads an Android system property (android.os.SystemProperties is hidden, so through
 * reflection); an unset or unreadable property reads as "".
 */
internal object SystemProperties {
    /**
     * Any failure, e.g. the class being absent off-device, gives "" like an unset property.
     */
    fun read(name: String): String = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as String
    }.getOrDefault("")
}
