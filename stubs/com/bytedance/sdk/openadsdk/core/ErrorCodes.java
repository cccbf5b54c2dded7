// Stand-in for the ad SDK's error-code table: the message for a load error code.
package com.bytedance.sdk.openadsdk.core;

public class ErrorCodes {
    public static String getMessage(int code) {
        switch (code) {
            case -1: return "bid markup missing";
            case -2: return "bid markup malformed";
            case -3: return "no ad returned";
            case -4: return "no ad could be delivered";
            default: return "error " + code;
        }
    }
}
