/*
 * Forwards web view events to Unity as object name, method name and a string. Result events are
 * first packed into JSON and then sent the same way.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import java.util.HashMap

internal class JsonResponder: TransitionListener {

    override fun onEvent(
        name: String,
        method: WebViewEventType,
        parameters: String
    ) {
        // The enum constant's name is the Unity method called on the named object.
        UnityPlayer.UnitySendMessage(name, method.name, parameters)
    }

    override fun onEventWithResult(
        name: String,
        method: WebViewEventType,
        payload: CallbackPayload
    ) {
        val reply: MutableMap<String, Any?> = HashMap()
        reply["identifier"] = payload.identifier
        reply["resultCode"] = payload.resultCode
        reply["data"] = payload.data
        // extra is left out of the JSON when null and otherwise stored as its string form.
        if (payload.extra != null) {
            reply["extra"] = payload.extra.toString()
        }

        val json = JSONObject(reply)

        this.onEvent(name, method, json.toString())
    }

}
