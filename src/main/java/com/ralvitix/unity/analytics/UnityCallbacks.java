/*
 * Sends string messages from Java to a Unity GameObject by calling UnityPlayer.UnitySendMessage
 * through reflection. The target object and method default to GuruCallback and OnCallback until
 * init replaces them. sendMessage checks that both are set, then hands off to callUnity.
 */
package com.ralvitix.unity.analytics;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityCallbacks {
    private static final String TAG = "[U3D]";
    private static String unityObjectName = "GuruCallback";
    private static String unityCallback = "OnCallback";

    /**
     * Nulls are accepted here. sendMessage then refuses to send until valid names are set again.
     */
    public static void init(String objectName, String method) {
        unityObjectName = objectName;
        unityCallback = method;
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null) {
            return true;
        }
        if (str.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Any object is converted with String.valueOf, so null is sent as "null".
     */
    public static void sendMessage(Object msg) {
        if (isNullOrEmpty(unityObjectName) || isNullOrEmpty(unityCallback)) {
            Log.d(TAG, "=== Unity key object is not available, NAME:[" + unityObjectName + "]    METHOD:[" + unityCallback + "]");
            return;
        }
        callUnity(unityObjectName, unityCallback, String.valueOf(msg));
    }

    /**
     * Returns true once the reflective call completes. The four reflection failures, including
     * exceptions thrown inside UnitySendMessage, are logged and return false. Other runtime
     * exceptions are not caught.
     */
    public static boolean callUnity(String objName, String callback, String arg) {
        try {
            // Get current activity
            Activity currentActivity = UnityPlayer.currentActivity;

            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored.
            unitySendMessageMethod.invoke(unityPlayerClass, objName, callback, arg);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException:" + e.getMessage());
        }
        return false;
    }
}
