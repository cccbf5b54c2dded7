/*
 * Builds the JSON request body for a batch of events.
 */
package guru.core.analytics.utils

import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.store.DeviceInfoStore

object ApiParamUtils {

    fun generateApiParam(events: List<EventEntity>): String {
        val deviceInfoJson = GsonUtil.gson.toJson(DeviceInfoStore.getDeviceInfo())
        // Each entity's json is inserted verbatim and joined by commas; an empty list gives
        // "events":[].
        val paramJson = """
        {"version":10,"events":[${   events.joinToString(","){it.json}  }],"deviceInfo":$deviceInfoJson}
    """.trimIndent()
        return paramJson
    }

}
