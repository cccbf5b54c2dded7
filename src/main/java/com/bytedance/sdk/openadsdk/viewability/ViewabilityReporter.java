/*
 * Logs a viewable view's size and alpha under the tag "MRC", then passes the metrics to the
 * callback.
 */
package com.bytedance.sdk.openadsdk.viewability;

import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

public class ViewabilityReporter {
    public static void report(AdPlayState model, ViewMetrics metrics, ViewabilityRegistry.Callback listener) {
        Logger.log("MRC", "viewable " + metrics.width + "x" + metrics.height + " alpha=" + metrics.alpha);
        // A null listener only skips the callback; the log line is written in both cases.
        if (listener != null) {
            listener.onViewable(metrics);
        }
    }
}
