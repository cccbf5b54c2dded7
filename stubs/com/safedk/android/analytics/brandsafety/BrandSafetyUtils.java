// Stand-in for SafeDK's brand-safety hooks (com.safedk.android.analytics.brandsafety.BrandSafetyUtils):
// logs the click it is told about (the URL or intent and the SDK package it came from).
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class BrandSafetyUtils {
    public static void detectAdClick(Uri url, String sdkPackage) {
        Log.d("SafeDK", "ad click from " + sdkPackage + ": " + url);
    }

    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d("SafeDK", "ad click from " + sdkPackage + ": " + intent);
    }
}
