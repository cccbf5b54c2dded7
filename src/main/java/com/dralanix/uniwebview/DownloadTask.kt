/*
 * Holds one download request: its URL state, the file name, and whether an event should be sent.
 * Equality and hashing are by value over those three fields.
 */
package com.dralanix.uniwebview

class DownloadTask(
    val downloadType: UrlState,
    var fileName: String,
    val shouldSendEvent: Boolean
) {
    /**
     * The when has no else branch, so it compiles only while these two classes are the only
     * subtypes of UrlState.
     */
    val url: String
        get() = when (downloadType) {
            is NormalUrlState -> downloadType.url
            is AlternateUrlState -> downloadType.url
        }

    /**
     * fileName is a var, so changing it after a task is put in a hash set or map changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadTask) return false

        if (downloadType != other.downloadType) return false
        if (fileName != other.fileName) return false
        if (shouldSendEvent != other.shouldSendEvent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = downloadType.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + if (shouldSendEvent) 1 else 0
        return result
    }

    override fun toString(): String {
        return "DownloadTask(downloadType=$downloadType, fileName=$fileName, shouldSendEvent=$shouldSendEvent)"
    }
}
