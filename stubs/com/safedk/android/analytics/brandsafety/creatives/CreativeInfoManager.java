// Stand-in for the brand-safety SDK's creative info manager: logs the clicks reported to it.
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.view.View;

public class CreativeInfoManager {
    public static void onViewClicked(String sdkPackage, View view) {
        Log.d("CreativeInfo", "click " + sdkPackage + " " + view.getClass().getName());
    }
}
