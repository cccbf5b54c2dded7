package core.dispatch

/**
 * A set value other than "true" in any case reads false, not the default.
 */
internal object SystemProps {
    /** The system property [name] as a boolean, or [defaultValue] when it is not set. */
    fun booleanProperty(name: String, defaultValue: Boolean): Boolean =
        System.getProperty(name)?.toBoolean() ?: defaultValue
}
