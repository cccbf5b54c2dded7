/*
 * Sends each OkHttp call through the Cronet interceptor held by CronetHelper once setup has
 * succeeded, and through the normal chain otherwise.
 */
package guru.core.analytics.data.api.cronet

import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CastboxCronetInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        if (CronetHelper.cronetInterceptor != null) {
            try {
                return CronetHelper.cronetInterceptor!!.intercept(chain)!!
            } catch (e: Exception) {
                EventHandler.INSTANCE.notifyEventHandler(
                    AnalyticsCode.ERROR_CRONET_INTERCEPTOR,
                    e.message
                )
                // A Cronet failure is reported and then rethrown, so the call fails instead of
                // quietly going over the normal chain.
                throw e
            }
        }
        return chain.proceed(originRequest)
    }
}
