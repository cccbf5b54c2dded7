/*
 * A URL state that equals another only when both are NormalUrlState with the same url, so its hash
 * is the url's hash.
 */
package com.dralanix.uniwebview

internal class NormalUrlState(val url: String) : UrlState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NormalUrlState) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "Normal(url=$url)"
}
