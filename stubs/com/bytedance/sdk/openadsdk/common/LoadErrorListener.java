// Stand-in for the ad SDK's base load listener (the error half every load listener has).
package com.bytedance.sdk.openadsdk.common;

public interface LoadErrorListener {
    void onError(int code, String message);
}
