// Stand-in for the ad SDK's callback handler (the loader handed to the reward layout): a Handler
// that passes its messages to a callback.
package com.bytedance.sdk.component.utils;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler extends Handler {
    public CallbackHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
