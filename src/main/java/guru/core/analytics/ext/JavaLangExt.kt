/*
 * Null-tolerant helpers for quietly closing a resource, case-insensitive substring search and URL
 * encoding.
 */
package guru.core.analytics.ext

import java.io.Closeable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale

import timber.log.Timber

internal fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (e: Exception) {
        // Any exception from close is logged at debug level and swallowed, never rethrown.
        Timber.d(e)
    }
}

/**
 * 如果此字符串包含char序列则返回true，不区分大小写。
 */
internal fun String?.containsCaseInsensitive(stringToSearch: String?): Boolean = when {
    // Two nulls count as a match, while exactly one null never does.
    this == null && stringToSearch == null -> true
    this == null || stringToSearch == null -> false
    else -> lowercase(Locale.getDefault()).contains(stringToSearch.lowercase(Locale.getDefault()))
}


@Throws(UnsupportedEncodingException::class)
internal fun String?.getUrlEncoded() : String = if (Charset.isSupported("UTF-8")) {
    URLEncoder.encode(this ?: "", "UTF-8")
} else {
    // Falls back to the one-argument encoder, which uses the platform default charset.
    URLEncoder.encode(this ?: "")
}
