/*
 * Reporting surface for a payload result, completion, plain messages or an error with description
 * and code.
 */
package com.dralanix.uniwebview;

public interface WebViewCallback {
    void sendResult(CallbackPayload payload);
    void notifyDone();

    void sendMessage(String message);
    void sendError(String errorDescription, int errorCode);
}
