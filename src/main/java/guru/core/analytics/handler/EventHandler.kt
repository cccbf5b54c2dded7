package guru.core.analytics.handler

import guru.core.analytics.utils.GsonUtil

import java.util.concurrent.CopyOnWriteArraySet

typealias EventHandlerCallback = ((Int, String) -> Unit)

/**
 * Process-wide singleton; the copy-on-write set lets listeners be added or removed while a
 * notification is iterating.
 */
internal class EventHandler private constructor() {

    private val listeners = CopyOnWriteArraySet<EventHandlerCallback>()


    companion object {
        val INSTANCE: EventHandler by lazy {
            EventHandler()
        }
    }

    fun hasListener() = listeners.isNotEmpty()

    fun addEventHandler(callback: EventHandlerCallback) {
        listeners.add(callback)
    }

    fun removeEventHandler(callback: EventHandlerCallback) {
        listeners.remove(callback)
    }

    fun clearEventHandler() {
        listeners.clear()
    }

    // Skips JSON serialization entirely when nobody listens; null or empty params become a null
    // message.
    fun notifyEventHandler(code: AnalyticsCode, params: Map<String, Any?>?) {
        if (listeners.isEmpty()) {
            return
        }
        notifyEventHandler(
            code, if (params.isNullOrEmpty()) null else GsonUtil.gson.toJson(params)
        )
    }

    fun notifyEventHandler(code: AnalyticsCode, message: String? = null) {
        if (listeners.isEmpty()) {
            return
        }
        // Callbacks run synchronously on the caller's thread, so a throwing listener stops the
        // remaining ones.
        listeners.forEach { it(code.code, message ?: "") }
    }
}
