/*
 * Returns prefix followed by suffix, so "ab" and "cd" give "abcd".
 */
package com.dralanix.uniwebview

internal object StringConcat {
    fun concat(prefix: String, suffix: String, helper: ConcatHelper, label: String): String = StringBuilder(prefix).append(suffix).toString()
}
