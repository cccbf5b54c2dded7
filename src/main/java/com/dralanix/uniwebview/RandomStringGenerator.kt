/*
 * Adds String.generate(), returning 8 characters picked with repetition from 62 ASCII letters and
 * digits, e.g. "a7Qx0Bzk".
 */
package com.dralanix.uniwebview

import kotlin.random.Random

internal object RandomStringGenerator {
    @JvmStatic
    fun String.Companion.generate(): String {
        val charPool : List<Char> = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..8).map { charPool.random(Random) }.joinToString("")
    }
}
