/*
 * On each broadcast, the receiver keeps the intent's serverParams extra and the app's
 * SharedPreferences in static fields, then calls evenPush. evenPush builds an EventPush from live
 * device properties and stored preference values, serializes it with Gson, and passes it to
 * HttpPost together with the decoded event URL and three stored identifiers. The static fields are
 * state shared across calls: if evenPush runs before any onReceive, preferences is null and every
 * stored value is skipped.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FirebaseBroadcastReceiver extends BroadcastReceiver {
    public static SharedPreferences preferences;
    public static String X_APP_ID;
    public static String X_UID;
    public static String X_ACCESS_TOKEN;
    public static String eventUrl;
    public static String serverParams;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("EventPush", "Got FCM from aar!");

        // getStringExtra gives null when the extra is absent. That overwrites any earlier value,
        // so evenPush then keeps EventPush's default serverParams.
        serverParams = intent.getStringExtra("serverParams");
        Log.e("EventPush", "serverParams: " + serverParams);

        String packageName = context.getApplicationContext().getPackageName();
        Log.e("EventPush", "packageName: " + packageName);

        // The file name is the package name plus a suffix, so package "com.example.game" reads
        // "com.example.game.v2.playerprefs".
        preferences = context.getSharedPreferences(packageName + ".v2.playerprefs", Context.MODE_PRIVATE);

        evenPush();
    }

    public static void evenPush() {
        EventPush eventPush = new EventPush();

        // The quoted 'Z' is a literal, and it is correct only because the next line sets the
        // formatter to UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateandTime = dateFormat.format(new Date());

        eventPush.eventType = "DeviceReceive";
        eventPush.appEventTime = currentDateandTime;
        eventPush.deviceData.brand = getDeviceBrand();
        eventPush.deviceData.language = getSystemLanguage();
        eventPush.deviceData.locale = getLocale();
        eventPush.deviceData.model = getSystemModel();
        eventPush.deviceData.timezone = getTimeZone();
        // With no preferences, the static X_ fields and eventUrl keep their values from an earlier
        // call. The stored deviceData strings stay null and are left out of the JSON.
        if(preferences != null) {
            // A missing key yields "" rather than null, so the matching JSON fields are sent as
            // empty strings.
            X_APP_ID = preferences.getString("IPM_X_APP_ID", "");
            X_ACCESS_TOKEN = preferences.getString("IPM_TOKEN", "");
            X_UID = preferences.getString("IPM_UID", "");

            // This reads the same key as X_UID, so the body's uid and the X_UID argument always
            // match.
            eventPush.deviceData.uid = preferences.getString("IPM_UID", "");
            eventPush.deviceData.androidId = preferences.getString("androidId", "");
            eventPush.deviceData.appCountry = preferences.getString("appCountry", "");
            eventPush.deviceData.appIdentifier = preferences.getString("appIdentifier", "");
            eventPush.deviceData.appVersion = preferences.getString("appVersion", "");
            eventPush.deviceData.deviceCountry = preferences.getString("deviceCountry", "");
            eventPush.deviceData.deviceId = preferences.getString("deviceId", "");
            eventPush.deviceData.deviceToken = preferences.getString("deviceToken", "");
            eventUrl = preferences.getString("eventUrl", "");
        }
        eventPush.deviceData.deviceType = "android";
        eventPush.deviceData.pushDeviceType = "android";
        if(serverParams != null) {
            eventPush.serverParams = serverParams;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String eventPushJson = gson.toJson(eventPush);

        Log.e("EventPush","eventPushJson json: "+eventPushJson);

        try {
            // The stored URL is percent-encoded, and decoding turns "%2F" into "/". The decoded
            // form replaces the static eventUrl until the next call reloads it.
            eventUrl = URLDecoder.decode(eventUrl, "UTF-8");
            // HttpPost receives these values by position: URL, JSON body, app id, access token,
            // uid.
            new HttpPost().execute(eventUrl, eventPushJson, X_APP_ID, X_ACCESS_TOKEN, X_UID);
        }
        catch (UnsupportedEncodingException e) {
            Log.e("EventPush","URLDecoder eventUrl: "+e);
        }

    }
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
    public static String getLocale() {
        // Entry 0 of LocaleList is the user's first preferred locale, so English (US) gives
        // "en-US". LocaleList exists only from API level 24.
        LocaleList locale = LocaleList.getDefault();
        return locale.get(0).getLanguage() + "-" + locale.get(0).getCountry();
    }
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false asks for the standard-time short name, so the reported value does not
        // change during daylight saving time.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }
    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
}
