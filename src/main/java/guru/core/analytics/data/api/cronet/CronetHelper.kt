/*
 * Installs the Cronet provider through Play services and, on success, builds a CronetEngine and
 * the interceptor that CastboxCronetInterceptor reads. Until then, and after a failure or when
 * disabled, the interceptor is null and requests skip Cronet. Each outcome goes to the optional
 * callback and to an analytics event.
 */
package guru.core.analytics.data.api.cronet

import android.content.Context
import com.google.android.gms.net.CronetProviderInstaller
import com.google.net.cronet.okhttptransport.CronetInterceptor
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import org.chromium.net.CronetEngine

internal object CronetHelper {
    var cronetInterceptor: CronetInterceptor? = null
        private set

    fun init(context: Context, enable: Boolean?, result: ((isSuccess: Boolean) -> Unit)? = null) {
        // A null flag counts as disabled and clears any interceptor already built.
        if (enable == true) {
            try {
                // Installation finishes asynchronously, so the interceptor is set later in a
                // listener, and requests sent before then do not use Cronet.
                val task = CronetProviderInstaller.installProvider(context)
                task.addOnSuccessListener { _ ->
                    val cronetEngine = CronetEngine.Builder(context).build()
                    cronetInterceptor = CronetInterceptor.newBuilder(cronetEngine).build()
                    result?.invoke(true)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_SUCCESS)
                }.addOnFailureListener { e ->
                    cronetInterceptor = null
                    result?.invoke(false)
                    EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_FAIL, e.message)
                }
            } catch (e: Exception) {
                result?.invoke(false)
                EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.CRONET_INIT_EXCEPTION, e.message)
            }
        } else {
            cronetInterceptor = null
        }
    }
}
