/*
 * Gives Unity code device details: static getters for locale, build and time zone, plus
 * getDeviceInfo, which joins them with "$". The instance methods reach
 * com.unity3d.player.UnityPlayer only by reflection, so nothing here refers to it at compile time.
 */
package com.ralvitix.u3d2android;

import android.app.Activity;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class u3d2android
{
    /**
     * Filled lazily by getActivity.
     */
    private Activity _unityActivity = null;
    static public String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    static public String getLocale() {
        LocaleList locale = LocaleList.getDefault();
        return locale.get(0).getLanguage() + "-" + locale.get(0).getCountry();
    }

    /**
     * This is the region of the first preferred locale. It is "" when that locale has no region.
     */
    static public String getCountryCode() {
        LocaleList locale = LocaleList.getDefault();
        return locale.get(0).getCountry();
    }

    static public String getDeviceBrand() {
        return Build.BRAND;
    }

    static public String getSystemModel() {
        return Build.MODEL;
    }

    static public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the integer API level, unlike the release string from getSystemVersion.
     */
    static public int getSystemVersionSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    static public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }
    static public String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
    /**
     * UnitySendMessage is static, so invoke ignores the receiver argument. This returns false when
     * the class or method is missing or the call throws, and true once the call has been made.
     */
    boolean callUnity(String objectName, String handler, String msg)
    {
        try {
            Class<?> unityClazz = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessageMethod = unityClazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessageMethod.invoke(unityClazz, objectName, handler, msg);

            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Only a non-null result is cached. After a failed lookup this returns null and tries again on
     * the next call.
     */
    Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> unityClazz = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = unityClazz.getDeclaredField("currentActivity");
                _unityActivity = (Activity) field.get(unityClazz);
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            }
        }
        return _unityActivity;
    }

    /**
     * The seven fields come in a fixed order separated by "$", for example
     * brand$en$model$release$zoneId$en-US$US. A "$" inside any value would shift the fields after
     * it.
     */
    public String getDeviceInfo(){
        return  getDeviceBrand() + "$" + 
                getSystemLanguage() + "$" + 
                getSystemModel() + "$" + 
                getSystemVersion() + "$" + 
                getTimeZoneId() + "$" + 
                getLocale() + "$" +
                getCountryCode();
    }

    public boolean showToast(String msg)
    {
        // The Activity from getActivity serves as the Toast context. The method returns true
        // whenever show is reached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        return true;
    }

}
