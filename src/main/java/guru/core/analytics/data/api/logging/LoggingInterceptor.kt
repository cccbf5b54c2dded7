/*
 * The interceptor keeps the Builder itself, so its settings are read on every call. Each request
 * is logged before proceeding, and the response after it returns.
 */
package guru.core.analytics.data.api.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each request line and its response code and time at the given log priority.
 */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // NONE skips the timing and both log lines.
        if (builder.level == Level.NONE) return chain.proceed(request)
        Timber.tag(builder.requestTag).log(builder.priority, "--> ${request.method} ${request.url}")
        // nanoTime is monotonic, and the span covers the rest of the chain, network included; if
        // proceed throws, no response line is logged.
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Integer division truncates: 1,999,999 ns logs as 1ms.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Timber.tag(builder.responseTag).log(builder.priority, "<-- ${response.code} ${request.url} (${tookMs}ms)")
        return response
    }

    class Builder {
        /**
         * Defaults give BASIC logging at INFO under the tags Request and Response.
         */
        internal var level = Level.BASIC
        internal var priority = Log.INFO
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun setLevel(level: Level) = apply { this.level = level }
        fun log(priority: Int) = apply { this.priority = priority }
        fun request(tag: String) = apply { requestTag = tag }
        fun response(tag: String) = apply { responseTag = tag }
        fun build() = LoggingInterceptor(this)
    }
}
