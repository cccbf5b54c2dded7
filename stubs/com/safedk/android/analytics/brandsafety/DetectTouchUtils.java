// Stand-in for SafeDK's touch detection: logs which SDK's view was touched, where, before the view
// dispatches the event.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        if (event != null) {
            Log.d("DetectTouchUtils", sdkPackage + " " + MotionEvent.actionToString(event.getActionMasked())
                + " " + view.getClass().getSimpleName() + " @" + event.getX() + "," + event.getY());
        }
    }
}
