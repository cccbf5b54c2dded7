/*
 * Receiver of web view events keyed by view name and event type, carrying either plain string data
 * or a CallbackPayload.
 */
package com.dralanix.uniwebview;

public interface TransitionListener {
    void onEvent(String name, WebViewEventType type, String data);
    void onEventWithResult(String name, WebViewEventType type, CallbackPayload payload);
}
