/*
 * Checks event names: a name fails when any character falls outside ASCII letters, digits and
 * underscore.
 */
package guru.core.analytics.utils

internal object EventChecker {
    private val nonAlphaNumeric = "[^a-zA-Z0-9_]".toRegex()

    fun containsNonAlphaNumeric(name: String) = nonAlphaNumeric.containsMatchIn(name)
    fun isAlphabet(ch: Char): Boolean = (ch in 'a'..'z') || (ch in 'A'..'Z')
}
