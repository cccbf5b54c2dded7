/*
 * Drives each plug-in's entry points inside a Robolectric activity and prints every result as a
 * line starting with "[start]". start() first brings up a local HTTP collector, then builds the
 * activity, gives it a UnityPlayer as its content view and takes it to resumed and focused before
 * it runs the step methods in a fixed order. All steps share the activity and collector fields, so
 * both must be set before any step runs. push() and analytics() read from the collector's single
 * request queue, and analytics() skips any request whose path is not /event. Main-looper work runs
 * only when idle() or idleFor is called, so each step that posts work idles before it reads
 * results.
 */
package com.ralvitix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.dralanix.uniwebview.WebViewPlugin;
import com.google.android.ump.ConsentDebugSettings;
import com.ralvitix.firebasebroadcastreceiver.FirebaseBroadcastReceiver;
import com.ralvitix.tools.FileUtil;
import com.ralvitix.u3d2android.u3d2android;
import com.ralvitix.unity.analytics.Analytics;
import com.ralvitix.unity.monitor.Connectivity;
import com.ralvitix.unity.utility.VibrationHandler;
import com.unity3d.player.UnityPlayer;
import guru.core.analytics.GuruAnalytics;
import guru.core.consent.gdpr.ConsentRequest;
import guru.core.consent.gdpr.ConsentStatus;
import guru.core.consent.gdpr.GdprHelper;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does Unity's part and no more. It opens an activity as the Unity activity, creates the
 * UnityPlayer stand-in for it, calls the plug-ins' entry points as Unity's scripts would and prints
 * what comes back. The collector (analytics, push events) is a mockwebserver at 127.0.0.1.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 * To add a plug-in: add a step method and call it from start().
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Created and shut down in start(); collectorUrl() reads its port, so it must be started
     * before push() and analytics() run.
     */
    private MockWebServer collector;
    /**
     * Set once by the controller, then passed by every step to the plug-ins as their context or
     * activity.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        collector = new MockWebServer();
        // Every request gets the same reply, a 200 with body "{}", whatever its path or method.
        collector.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        collector.start(InetAddress.getByName("127.0.0.1"), 0);
        // as Unity's activity does: create, make the player its content, then resume and take focus
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        UnityPlayer player = new UnityPlayer(activity);
        activity.setContentView(player);
        controller.start().resume().visible().windowFocusChanged(true);
        // Runs the main-looper tasks that the lifecycle calls posted, so the print below sees
        // their effect.
        idle();
        print("UnityPlayer.currentActivity", UnityPlayer.currentActivity);

        // The order matters: push() must take its request from the collector before analytics()
        // starts sending requests to the same queue.
        deviceInfo();
        files();
        vibration();
        connectivity();
        push();
        analytics();
        consent();
        webView();
        // further plug-ins' steps go here

        for (String[] m : UnityPlayer.sentMessages) print("UnitySendMessage", String.join(" | ", m));
        print("player frames rendered", player.renderedFrames);
        print("player events", player.events);
        // Frees the port after every step has printed.
        collector.shutdown();
    }

    private void deviceInfo() {
        u3d2android plugin = new u3d2android();
        print("u3d2android.getDeviceInfo()", plugin.getDeviceInfo());
        print("u3d2android.getSystemVersionSdkInt()", u3d2android.getSystemVersionSdkInt());
        // ShadowToast reports the text of the last toast Robolectric recorded, or null if the
        // plug-in showed none.
        plugin.showToast("Hello from Unity");
        print("u3d2android.showToast -> toast", ShadowToast.getTextOfLatestToast());
    }

    private void files() {
        // Init gets the activity before any read, and the reads that follow depend on it.
        FileUtil.Init(activity);
        // trim() drops whitespace around the text, such as a final newline, and throws if
        // getString returns null.
        print("FileUtil.getString(unity/greeting.txt)", FileUtil.getString("unity/greeting.txt").trim());
        print("FileUtil.isFileExists(unity/level1.json)", FileUtil.isFileExists("unity/level1.json"));
        print("FileUtil.isFileExists(unity/none.txt)", FileUtil.isFileExists("unity/none.txt"));
    }

    private void vibration() {
        VibrationHandler vibration = VibrationHandler.getInstance();
        vibration.initialize(activity);
        // Asks for the Custom style with the pattern [0,60,40,90] and no intensities; the shadow
        // vibrator's getPattern below shows which pattern reached the system service.
        vibration.vibrate("Vibrate", "{\"style\":\"Custom\",\"pattern\":[0,60,40,90],\"intensities\":[]}");
        // Arrays.toString prints the long[] elements, or "null" if no pattern vibration happened.
        print("VibrationHandler.vibrate(Custom) -> vibrator pattern", Arrays.toString(shadowOf(
                activity.getSystemService(android.os.Vibrator.class)).getPattern()));
        print("VibrationHandler.hasVibrator()", vibration.hasVibrator());
        print("VibrationHandler.hasAmplitudeControl()", vibration.hasAmplitudeControl());
    }

    private void connectivity() {
        // the device is on Wi-Fi
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        Connectivity connectivity = Connectivity.getInstance();
        connectivity.initialize(activity);
        // The two names are handed over as given, before startupMonitor() begins watching.
        connectivity.registerBroadcastReceiver("NetWatcher", "OnNetChanged");
        connectivity.startupMonitor();
        print("Connectivity.checkNetConnectivity()", String.join(",", connectivity.checkNetConnectivity()));
        // The broadcast is delivered on the main looper, so idle() must run before
        // shutdownMonitor() for the receivers to see it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        connectivity.shutdownMonitor();
    }

    private void push() throws Exception {
        Context app = activity.getApplicationContext();
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("eventUrl", URLEncoder.encode(collectorUrl() + "push/event", "UTF-8"))
                .putString("IPM_X_APP_ID", "game-app").putString("IPM_TOKEN", "token-1")
                .putString("IPM_UID", "player-42").apply();
        // setPackage makes the broadcast explicit, so only this app's receivers get it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("serverParams", "{\"pushEventId\":\"Daily-Job\",\"itemIndex\":1}"));
        idle();
        // Waits at most 10 s; a null request is printed as "nothing".
        RecordedRequest request = collector.takeRequest(10, TimeUnit.SECONDS);
        print("FirebaseBroadcastReceiver -> collector", request == null ? "nothing" : request.getRequestLine()
                + " X-UID=" + request.getHeader("X-UID") + " " + request.getBody().readUtf8());
        print("FirebaseBroadcastReceiver.eventUrl", FirebaseBroadcastReceiver.eventUrl);
    }

    private void analytics() throws Exception {
        // DNS-over-HTTPS asks this machine's collector, never a public resolver
        ShadowSystemProperties.override("debug.guru.analytics.doh", collectorUrl());
        // The callback names are registered before init, so anything init reports can reach them.
        Analytics.initCallback("GuruCallback", "OnCallback");
        Analytics.setEnableErrorLog(true);
        Analytics.init("game-app", new u3d2android().getDeviceInfo(), activity.getPackageName(), false,
                collectorUrl(), "127.0.0.1", false, false, "1.0.0");
        // Runs the main-looper work that init posted before the uid, user property and events are
        // set.
        idle();
        Analytics.setUid("player-42");
        Analytics.setUserProperty("level", "3");
        Analytics.logEvent("level_start", "{\"level\":3,\"mode\":\"hard\"}", 0);
        Analytics.logEvent(Analytics.TCH_AD_RET_ROAS_001, "{\"ad_platform\":\"max\",\"value\":0.004}", 0);
        // the SDK uploads after 5 s, then every 60 s; the example asks it to upload now
        Set<String> received = new HashSet<>();
        // At most 30 rounds of up to 1 s each, including rounds that return nothing, ending early
        // once the ROAS event has arrived; if it comes in the third batch, the loop stops after
        // three rounds.
        for (int i = 0; i < 30 && !received.contains(Analytics.TCH_AD_RET_ROAS_001); i++) {
            // The upload is asked for again each round, because a round may have consumed a
            // request other than an event batch.
            GuruAnalytics.Companion.getINSTANCE().forceUpload("start");
            RecordedRequest request = collector.takeRequest(1, TimeUnit.SECONDS);
            if (request == null) continue;
            // Any request other than /event is printed with an empty result and never unzipped.
            if (!"/event".equals(request.getPath())) { // e.g. a DNS-over-HTTPS query
                print("collector <- " + request.getRequestLine(), "");
                continue;
            }
            // The body is gzip-compressed JSON whose "events" array holds objects, each with an
            // "event" name and a "param" object.
            JSONArray events = new JSONObject(gunzip(request)).getJSONArray("events");
            for (int e = 0; e < events.length(); e++) {
                received.add(events.getJSONObject(e).getString("event"));
                print("collector <- " + request.getRequestLine(), events.getJSONObject(e).getString("event")
                        + " " + events.getJSONObject(e).getJSONObject("param"));
            }
        }
        print("Analytics.getEventCountAll()", Analytics.getEventCountAll());
        print("Analytics.getAuditSnapshot()", Analytics.getAuditSnapshot());
    }

    private void consent() {
        // Unity's scripts ask for consent (as a player in the EEA)
        GdprHelper.INSTANCE.request(new ConsentRequest.Builder(activity)
                .debugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .withListener(new ConsentRequest.Listener() {
                    @Override public void onConsentImpression() { print("GdprHelper.request", "form shown"); }
                    @Override public void onConsentLoadFailure() { print("GdprHelper.request", "load failed"); }
                    @Override public void onConsentResult(int result) {
                        print("GdprHelper.request -> result", ConsentStatus.Companion.toName(result));
                    }
                }).build());
        // the player answers the form
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the listener's result callback run on the main looper before the next step.
        idle();
    }

    private void webView() {
        // Each later call finds the web view by the name "Web".
        WebViewPlugin.create("Web", 0, 0, 640, 480);
        WebViewPlugin.loadHTMLString("Web", "<h1>Shop</h1>", null);
        WebViewPlugin.setTitle("Web", "Shop");
        WebViewPlugin.hide("Web", true, 3, 0.3f, "hide-1");
        // idleFor moves the main looper clock 500 ms forward and runs everything due in that time
        // before the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WebViewPlugin.show("Web", true, 0, 0.3f, "show-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WebViewPlugin.animateTo("Web", 40, 60, 320, 240, 0.3f, "move-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WebViewPlugin.destroy("Web");
    }

    /**
     * Reads the request body through GZIPInputStream; a body that is not gzip throws a
     * ZipException.
     */
    private static String gunzip(RecordedRequest request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(request.getBody().inputStream())) {
            in.transferTo(out);
        }
        // The decompressed bytes are decoded as UTF-8.
        return out.toString("UTF-8");
    }

    private String collectorUrl() {
        // The trailing slash lets callers append a path, as push() does with "push/event".
        return "http://127.0.0.1:" + collector.getPort() + "/";
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks stay queued until time
        // advances.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String call, Object result) {
        // For example, print("x", 3) writes "[start] x = 3".
        System.out.println("[start] " + call + " = " + result);
    }
}
