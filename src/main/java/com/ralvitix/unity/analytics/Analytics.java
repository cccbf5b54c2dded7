/*
 * Bridges Unity calls to the GuruAnalytics singleton. Unity calls these static methods to
 * configure identifiers and user properties, log events and read upload statistics. Calling init
 * is expected to come first: it looks up the Unity activity, then builds the analytics instance on
 * the UI thread, but only in the main process. Events sent with a JSON payload are parsed into a
 * parameter map, and the two tch_ad_rev_roas events get a minimum value applied. When error
 * logging is on, the library's event handler callbacks are turned into a small JSON string and
 * sent back to Unity through UnityCallbacks.
 */
package com.ralvitix.unity.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import guru.core.analytics.GuruAnalytics;
import guru.core.analytics.data.db.model.EventStatistic;
import guru.core.analytics.data.model.AnalyticsOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Analytics {
    /**
     * Within this class it is used only in the init log line.
     */
    public static final String VERSION = "1.13.0";

    /**
     * This and the three timing constants below are passed to the builder in init and are not read
     * anywhere else here.
     */
    public static final int BatchLimit = 15; // max event count for each upload batch

    // period
    public static final long UploadPeriodInSeconds = 60;
    public static final long StatUploadDelayInSeconds = 5;
    public static final int EventExpiredInDays = 7;


    // region native bridge.
    private static boolean enableErrorLog = false;
    private static final String TAG = "[ANA][GA]";
    /**
     * Caches the Unity activity after getActivity first resolves it.
     */
    private static Activity unityActivity;

    // region bridge util.
    public static String escape(String text) {
        // Both null and "" give "", so callers always get a non-null string back.
        if (Analytics.IsEmptyString(text)) {
            return "";
        }

        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. For example, a, quote, b, newline becomes a\"b\n rather than a\\\"b\\n.
        String escapeStr = text.replace("\\", "\\\\");
        escapeStr = escapeStr.replace("\t", "\\t");
        escapeStr = escapeStr.replace("\b", "\\b");
        escapeStr = escapeStr.replace("\n", "\\n");
        escapeStr = escapeStr.replace("\r", "\\r");
        escapeStr = escapeStr.replace("\f", "\\f");
        escapeStr = escapeStr.replace("\"", "\\\"");
        return escapeStr;
    }

    /**
     * Builds the string that OnEventCallback sends to Unity. Null, empty and one-character
     * messages are replaced by fixed text, and only longer messages are escaped.
     */
    private static String BuildErrorLogString(int code, String msg) {
        String errorMessageStr = msg;
        if (msg == null) {
            errorMessageStr = "get native null string";
        } else if (msg.length() == 0) {
            errorMessageStr = "get native empty string";
        } else if (msg.length() == 1) {
            errorMessageStr = "msg too short:" + msg;
        } else {
            try {
                errorMessageStr = escape(msg);
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            }
        }
        // Code 3 with message "x" gives {"action":"logger_error","data":{"code":3,"msg":"msg too
        // short:x"}}.
        String result = "{\"action\":\"logger_error\",\"data\":{\"code\":" + code + ",\"msg\":\"" + errorMessageStr + "\"}}";
        Log.d(TAG, "------ build json:\n" + result);
        return result;

    }

    private static boolean IsEmptyString(String text) {
        return "".equals(text) || text == null;
    }


    /**
     * Receives every handler callback registered in init, but drops it unless
     * setEnableErrorLog(true) has been called.
     */
    private static void OnEventCallback(int code, String message) {
        if (!enableErrorLog) {
            return;
        }
        String jsonString = BuildErrorLogString(code, message);
        if (!IsEmptyString(jsonString)) {
            UnityCallbacks.sendMessage(jsonString);
        }
    }

    private static boolean isAvailable() {
        return true;
    }

    // endregion bridge util.

    // region unity callbacks.
    public static void initCallback(String objectName, String method) {
        // Changes the GameObject and method that later error messages are sent to.
        UnityCallbacks.init(objectName, method);
    }
    // endregion unity callbacks.

    private static void onTchErrorEvent(String event, String raw, String other) {
        // Reports a problem with a tch payload as a separate tch_error event, with the failure
        // kind, the raw JSON and any extra detail.
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("raw", raw);
        params.put("other", other);
        GuruAnalytics.Companion.getINSTANCE().logEvent("tch_error", null, null, null, params, new AnalyticsOptions());

    }
    // region interface.


    private static final double tch001Value = 0.01;
    private static final double tch02Value = 0.2;

    /**
     * For these two event names, buildJsonParams enforces a floor on the value, 0.01 and 0.2
     * respectively.
     */
    public static final String TCH_AD_RET_ROAS_001 = "tch_ad_rev_roas_001";
    public static final String TCH_AD_RET_ROAS_02 = "tch_ad_rev_roas_02";

    public static void setTch02Value(double value) {
    }

    /**
     * Clamps params' value up to baseValue for every ad platform except google_play. A tch_error
     * event is logged when the value is too low, when it is missing, or when no ad_platform
     * exists. For example, value 0.005 on tch_ad_rev_roas_001 becomes 0.01, and "0.005" is
     * reported as the detail.
     */
    private static void FixTchParams(HashMap<String, Object> params, String rawJson, Double baseValue) {
        if (params.containsKey("ad_platform")) {
            // Lowercasing lets "Google_Play" and "GOOGLE_PLAY" match the google_play case.
            String adPlatform = params.get("ad_platform").toString().toLowerCase();

            switch (adPlatform) {
                case "google_play":
                    break;
                default:
                    if (params.containsKey("value")) {
                        // Going through String.valueOf accepts numbers and numeric strings alike.
                        // A non-numeric value throws, and buildJsonParams catches that.
                        double value = Double.parseDouble(String.valueOf(params.get("value")));
                        if (value < baseValue) {
                            // 设置最小值为基点
                            params.put("value", baseValue);
                            onTchErrorEvent("value_error", rawJson, String.valueOf(value));
                        }
                    } else {
                        // 设置最小值为基点
                        params.put("value", baseValue);
                        onTchErrorEvent("no_value", rawJson, "");
                    }
                    break;
            }
        } else {
            onTchErrorEvent("no_ad_platform", rawJson, "");
        }

        // Every path ends here, so a tch event always carries its original JSON as raw.
        params.put("raw", rawJson);
    }

    /**
     * Copies the top-level keys of the JSON object into a map. Values keep the types org.json
     * gives them, so nested objects stay JSONObject or JSONArray. An empty or null string returns
     * null.
     */
    private static HashMap<String, Object> buildJsonParams(String jsonParams, String eventName) {
        if (IsEmptyString(jsonParams)) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<>();
        Log.i(TAG, "buildJsonParams: " + jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.get(key));
            }

            // Any other event name passes through without the value floor.
            if (TCH_AD_RET_ROAS_001.equals(eventName)) {
                FixTchParams(params, jsonParams, tch001Value);
            } else if (TCH_AD_RET_ROAS_02.equals(eventName)) {
                FixTchParams(params, jsonParams, tch02Value);
            }

        } catch (Exception e) {
            // The map is still returned after a failure. It holds the keys copied before the
            // error, so a malformed payload can still be logged with partial parameters.
            onTchErrorEvent("parse_json_error", jsonParams, e.toString());
        }
        return params;
    }

    /**
     * Logs an event with no category or label.
     */
    public static void logEvent(String eventName, int domain, int options) {
        Analytics.logEvent(eventName, domain, null, null, options);
    }

    public static void logEvent(String eventName, int domain, String category, String label, int options) {
        // The int options are wrapped in AnalyticsOptions. Parameters are always null on this
        // path.
        GuruAnalytics.Companion.getINSTANCE().logEvent(eventName, category, label, domain, null, new AnalyticsOptions(options));
    }

    public static void logEvent(String eventName, String jsonParams, int options) {
        Log.d(TAG, "LogEvent: [" + eventName + "](" + options + "): [" + jsonParams + "]");
        HashMap<String, Object> params = null;
        if (!IsEmptyString(jsonParams)) {
            // Params stays null for an empty payload, so the event is sent without parameters
            // rather than with an empty map.
            params = buildJsonParams(jsonParams, eventName);
        }
        GuruAnalytics.Companion.getINSTANCE().logEvent(eventName, null, null, null, params, new AnalyticsOptions(options));
    }

    public static void setUserProperty(String key, String value) {
        Log.d(TAG, " setUserProperty   key:" + key + "  val: " + value);
        GuruAnalytics.Companion.getINSTANCE().setUserProperty(key, value);
    }

    public static boolean isDebug() {
        return GuruAnalytics.Companion.getINSTANCE().isDebug();
    }

    public static String getAuditSnapshot() {
        return GuruAnalytics.Companion.getINSTANCE().snapshotAnalyticsAudit();
    }

    public static int getEventCountAll() {
        return GuruAnalytics.Companion.getINSTANCE().getEventsStatics().getEventCountAll();
    }

    public static int getEventCountUploaded() {
        return GuruAnalytics.Companion.getINSTANCE().getEventsStatics().getEventCountUploaded();
    }

    /**
     * Stores the logged and uploaded event counts as the user properties lgd and uld, converted to
     * decimal strings.
     */
    public static void reportEventRate() {
        EventStatistic eventsStatics = GuruAnalytics.Companion.getINSTANCE().getEventsStatics();
        setUserProperty("lgd", eventsStatics.getEventCountAll() + "");
        setUserProperty("uld", eventsStatics.getEventCountUploaded() + "");
    }

    public static void setAdId(String id) {
        GuruAnalytics.Companion.getINSTANCE().setAdId(id);
        Log.d(TAG, " setAdId:" + id);
    }

    public static void setAdjustId(String adjustId) {
        GuruAnalytics.Companion.getINSTANCE().setAdjustId(adjustId);
        Log.d(TAG, " setAdjustId:" + adjustId);
    }

    public static void setFirebaseId(String firebaseId) {
        GuruAnalytics.Companion.getINSTANCE().setFirebaseId(firebaseId);
        Log.d(TAG, " setFirebaseId:" + firebaseId);
    }

    public static void setUid(String id) {
        GuruAnalytics.Companion.getINSTANCE().setUid(id);
        Log.d(TAG, " setUid:" + id);
    }

    public static void setDeviceId(String id) {
        GuruAnalytics.Companion.getINSTANCE().setDeviceId(id);
        Log.d(TAG, " setDeviceId:" + id);
    }

    public static void setScreen(String screenName) {
        GuruAnalytics.Companion.getINSTANCE().setScreen(screenName);
        Log.d(TAG, " setScreen:" + screenName);
    }

    public static void setDebug(boolean enable) {
        GuruAnalytics.Companion.getINSTANCE().setDebug(enable);
    }

    public static void setEnableErrorLog(boolean enable) {
        // Only gates OnEventCallback. Library logging is controlled separately by setDebug.
        enableErrorLog = enable;
        Log.d(TAG, " setEnableErrorLog:" + enableErrorLog);
    }

    /**
     * Builds the analytics instance asynchronously on the UI thread, so it is not ready when this
     * method returns. A failure inside the builder is only logged. An empty guruSdkVersion becomes
     * "0.0.0", an empty baseUrl keeps the library's default URL, and uploadIpAddressStr is a
     * comma-separated list.
     */
    public static void init(String appId,
                            String deviceInfo,
                            String bundleIdentifier,
                            boolean enableDebug,
                            String baseUrl,
                            String uploadIpAddressStr,
                            boolean usingWorkInsteadOfService,
                            boolean enableCronet,
                            String guruSdkVersion) {
        Log.d(TAG, "----- GuruAnalytics [" + VERSION + "] init \t" +
                "debug:" + enableDebug + "\t" +
                "bundleID:" + bundleIdentifier + "\t" +
                "useWorker:" + usingWorkInsteadOfService + "\t" +
                "guruSdkVersion:" + guruSdkVersion + " -----");
        String finalSDKVersion = IsEmptyString(guruSdkVersion) ? "0.0.0":guruSdkVersion;
        final Activity curActivity = Analytics.getActivity();
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = curActivity.getBaseContext();

                // In any secondary process of the app nothing is built, so later calls there reach
                // an uninitialized singleton.
                if (!ProcessUtils.isMainProcess(context)) {
                    return;
                }

                try {
                    GuruAnalytics.Builder builder = new GuruAnalytics.Builder(context, finalSDKVersion);
                    builder.setBatchLimit(BatchLimit)
                            .setUploadPeriodInSeconds(UploadPeriodInSeconds)
                            .setStartUploadDelayInSecond(StatUploadDelayInSeconds)
                            .setEventExpiredInDays(EventExpiredInDays)
                            .isDebug(enableDebug)
                            .isPersistableLog(true)
                            .isInitPeriodicWork(usingWorkInsteadOfService)
                            .setEventHandlerCallback((code, message) -> {
                                // Routes library events to OnEventCallback. The lambda returns
                                // null because the callback must return a value.
                                Analytics.OnEventCallback(code, message);
                                return null;
                            })
                            .setMainProcess(bundleIdentifier)
                            .setXAppId(appId)
                            .setXDeviceInfo(deviceInfo);

                    Log.d(TAG, "--- -> useCronet:[" + enableCronet + "]");
                    if (enableCronet) {
                        builder.isEnableCronet(true);
                    }
                    Log.d(TAG, "--- -> setBaseUrl:[" + baseUrl + "]");
                    if (!IsEmptyString(baseUrl)) {
                        builder.setUploadEventBaseUrl(baseUrl);
                    }
                    if (!IsEmptyString(uploadIpAddressStr)) {
                        // "a,b" gives two entries. "," or ",," gives none, because split drops
                        // trailing empty strings, so the size check below skips the setter.
                        List<String> uploadIpAddress = new ArrayList<>(Arrays.asList(uploadIpAddressStr.split(",")));
                        if (uploadIpAddress.size() > 0) {
                            Log.d(TAG, "--- -> uploadIpAddress:[" + uploadIpAddressStr + "]");
                            builder.setUploadIpAddress(uploadIpAddress);
                        }
                    }

                    builder.setDnsMode(1);

                    // The instance is created only here, after all options are set. Options set
                    // after this call would not apply.
                    builder.build();

                    Log.d(TAG, "--- Guru Analytics is init success ---");
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Reads UnityPlayer.currentActivity through reflection and caches it. If the lookup yields
     * null or fails, the field stays null and the lookup is retried on the next call.
     */
    public static Activity getActivity() {
        if (unityActivity == null) {
            try {
                Activity currentActivity = UnityPlayer.currentActivity;
                // read UnityPlayer.currentActivity through reflection
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
                // The field is static, so the object passed to get is ignored.
                unityActivity = (Activity) activityField.get(unityPlayerClass);
            } catch (ClassNotFoundException e1) {
                Log.e(TAG, e1.getMessage());
            } catch (IllegalAccessException e1) {
                Log.e(TAG, e1.getMessage());
            } catch (NoSuchFieldException e1) {
                Log.e(TAG, e1.getMessage());
            }
        }
        return unityActivity;
    }

    // endregion interface.
}
// endregion native bridge.
