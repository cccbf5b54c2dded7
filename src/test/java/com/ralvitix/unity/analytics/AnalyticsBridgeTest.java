/*
 * Runs the Unity analytics bridge end to end against a local MockWebServer. That server answers
 * both the DNS-over-HTTPS lookups, which are pointed at it through a debug system property, and
 * the event uploads. The first test inits the SDK, reads its config back from Unity messages and
 * logs plain and ad-revenue events. It forces uploads until the gzipped batches contain those
 * events, then checks that SDK codes reach Unity as escaped logger_error messages. Uploaded events
 * are flattened into "name json" strings in events and searched with has; the other tests cover
 * main-process detection and escaping.
 */
package com.ralvitix.unity.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import guru.core.analytics.GuruAnalytics;
import guru.core.analytics.handler.AnalyticsCode;
import guru.core.analytics.handler.EventHandler;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

// Own sandbox (class loader): the SDK initializes once, so other tests' inits must not come first.
@Config(instrumentedPackages = "com.ralvitix.unity.analytics")
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    private final List<String> events = new ArrayList<>();

    /**
     * An event matches on its name followed by a space, so one event name that starts with another
     * does not match it, and every fragment must appear somewhere in that event's JSON.
     */
    private boolean has(String event, String... fragments) {
        for (String e : events)
            if (e.startsWith(event + " ") && Arrays.stream(fragments).allMatch(e::contains)) return true;
        return false;
    }

    @Test
    public void unityInitAndEventsReachTheCollectorAndSdkCodesReachUnity() throws Exception {
        try (MockWebServer collector = new MockWebServer()) {
            ((QueueDispatcher) collector.getDispatcher()).setFailFast(new MockResponse().setBody("{}"));
            collector.start(InetAddress.getByName("127.0.0.1"), 0);
            String url = "http://127.0.0.1:" + collector.getPort() + "/";
            ShadowSystemProperties.override("debug.guru.analytics.doh", url); // DoH asks this machine
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new UnityPlayer(activity);
            // The active network is given internet over Wi-Fi before init, so the SDK sees a
            // connected network when it starts.
            ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
            // The callback target is set before init so that the init report with code 1 lands in
            // UnityPlayer.sentMessages; with the error log off, codes are not forwarded, as the
            // last block shows.
            Analytics.initCallback("GuruCallback", "OnCallback");
            Analytics.setEnableErrorLog(true);
            // The IP list goes in comma-separated and comes back in the config joined with "|".
            Analytics.init("app-1", "device-1", activity.getPackageName(), false, url, "127.0.0.1,127.0.0.2", false, false, "");
            shadowOf(Looper.getMainLooper()).idle();

            JSONObject init = null;
            // Every message sent during init has to be a logger_error; the one with code 1 carries
            // the SDK config as a JSON string in msg. If none has code 1, init stays null and the
            // next line throws.
            for (String[] m : UnityPlayer.sentMessages) {
                JSONObject message = new JSONObject(m[2]);
                assertEquals("logger_error", message.getString("action"));
                if (message.getJSONObject("data").getInt("code") == 1)
                    init = new JSONObject(message.getJSONObject("data").getString("msg"));
            }
            // None of these four numbers is passed to init, so they are the SDK's own settings.
            assertEquals(15, init.getInt("batchLimit"));
            assertEquals(60, init.getInt("uploadPeriodInSecond"));
            assertEquals(5, init.getInt("startUploadDelayInSecond"));
            assertEquals(7, init.getInt("eventExpiredInDays"));
            assertEquals(url, init.getString("uploadEventBaseUri"));
            assertEquals("127.0.0.1|127.0.0.2", init.getString("unloadIpAddress"));

            Analytics.setScreen("shop");
            Analytics.logEvent("level_start", "{\"level\":3}", 0);
            // Per the checks below, a max revenue of 0.004 yields a tch_ad_rev_roas_001 event
            // valued 0.01 with a raw field, plus a tch_error value_error that keeps "0.004" under
            // other.
            Analytics.logEvent(Analytics.TCH_AD_RET_ROAS_001, "{\"ad_platform\":\"max\",\"value\":0.004}", 0);
            // Of the two ROAS_02 calls, the one without a value leads to a no_value error and the
            // one with "n/a" to a parse_json_error naming NumberFormatException; a
            // tch_ad_rev_roas_02 event valued 0.2 is expected as well.
            Analytics.logEvent(Analytics.TCH_AD_RET_ROAS_02, "{\"ad_platform\":\"max\"}", 0);
            Analytics.logEvent(Analytics.TCH_AD_RET_ROAS_02, "{\"ad_platform\":\"max\",\"value\":\"n/a\"}", 0);
            // The google_play revenue of 0.001 is uploaded unchanged and raises no tch_error,
            // unlike max's 0.004.
            Analytics.logEvent(Analytics.TCH_AD_RET_ROAS_001, "{\"ad_platform\":\"google_play\",\"value\":0.001}", 0);
            Analytics.logEvent("coins", 5, 0);
            Analytics.logEvent("shop_buy", 120, "gems", "pack_1", 0);
            Analytics.setUserProperty("vip", "gold");
            Analytics.setDebug(true);
            assertTrue(Analytics.isDebug());

            // Each round forces an upload and waits up to one second for a request; the loop ends
            // once shop_buy, the last event logged, has been seen, or after 30 rounds.
            for (int i = 0; i < 30 && !has("shop_buy"); i++) {
                GuruAnalytics.Companion.getINSTANCE().forceUpload("test");
                RecordedRequest request = collector.takeRequest(1, TimeUnit.SECONDS);
                if (request == null || !"/event".equals(request.getPath())) continue; // skip DNS queries
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Upload bodies are gzipped JSON with an "events" array; each entry is stored as
                // its event name, a space, then the entry's JSON.
                new GZIPInputStream(request.getBody().inputStream()).transferTo(body);
                JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray("events");
                for (int e = 0; e < list.length(); e++)
                    events.add(list.getJSONObject(e).getString("event") + " " + list.getJSONObject(e).toString());
            }
            // Event parameters are typed wrappers, "i" for integers, "d" for doubles and "s" for
            // strings, while the user property vip appears as a plain string; screen_name comes
            // from setScreen.
            assertTrue(has("level_start", "\"level\":{\"i\":3}", "\"screen_name\":{\"s\":\"shop\"}", "\"vip\":\"gold\""));
            assertTrue(has("tch_ad_rev_roas_001", "\"max\"", "\"value\":{\"d\":0.01}", "\"raw\""));
            assertTrue(has("tch_error", "value_error", "\"other\":{\"s\":\"0.004\"}"));
            assertTrue(has("tch_ad_rev_roas_02", "\"value\":{\"d\":0.2}"));
            assertTrue(has("tch_error", "no_value"));
            assertTrue(has("tch_error", "parse_json_error", "NumberFormatException"));
            assertTrue(has("tch_ad_rev_roas_001", "google_play", "\"value\":{\"d\":0.001}"));
            assertFalse(has("tch_error", "google_play"));
            assertTrue(has("coins", "\"value\":{\"i\":5}"));
            assertTrue(has("shop_buy", "\"item_category\":{\"s\":\"gems\"}", "\"item_name\":{\"s\":\"pack_1\"}", "\"value\":{\"i\":120}"));
            assertTrue(Analytics.getEventCountAll() >= 6);
            // uld may appear after reportEventRate returns, so the loop polls up to 50 times, 100
            // ms apart, about five seconds.
            Analytics.reportEventRate();
            Map<String, String> properties = GuruAnalytics.Companion.getINSTANCE().peakUserProperties();
            for (int i = 0; i < 50 && !properties.containsKey("uld"); i++, Thread.sleep(100))
                properties = GuruAnalytics.Companion.getINSTANCE().peakUserProperties();
            // lgd must parse as an integer of at least six and uld must be all digits.
            assertTrue(Integer.parseInt(properties.get("lgd")) >= 6);
            assertTrue(properties.get("uld").matches("\\d+"));

            // SDK codes reach Unity as logger_error, message escaped; empty and one-character
            // messages are replaced; with the error log off nothing is sent
            UnityPlayer.sentMessages.clear();
            Analytics.initCallback("Bridge", "OnSdk");
            EventHandler handler = EventHandler.Companion.getINSTANCE();
            // UPLOAD_FAIL goes out as code 14; the quote and the newline come out as \" and \n
            // inside msg, a null message becomes "get native empty string", and "x" becomes "msg
            // too short:x".
            handler.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, "bad \"gate\"\n502");
            handler.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, (String) null);
            handler.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, "x");
            Analytics.setEnableErrorLog(false);
            handler.notifyEventHandler(AnalyticsCode.UPLOAD_FAIL, "off");
            String prefix = "{\"action\":\"logger_error\",\"data\":{\"code\":14,\"msg\":\"";
            assertEquals(List.of(prefix + "bad \\\"gate\\\"\\n502\"}}", prefix + "get native empty string\"}}",
                    prefix + "msg too short:x\"}}"), UnityPlayer.sentMessages.stream().map(m -> m[2]).collect(Collectors.toList()));
            // The target object set by the second initCallback, "Bridge", is used from then on.
            assertEquals("Bridge", UnityPlayer.sentMessages.get(0)[0]);
        }
    }

    @Test
    public void mainProcessIsTheOneNamedAfterThePackage() {
        Context app = RuntimeEnvironment.getApplication();
        // The Robolectric application process is named after the package, while a wrapper
        // reporting another package name does not count as the main process.
        assertTrue(ProcessUtils.isMainProcess(app));
        assertFalse(ProcessUtils.isMainProcess(new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.ralvitix.game.other"; }
        }));
    }

    @Test
    public void escapeDoublesBackslashesFirstThenControlCharactersAndQuotes() {
        // Backslashes are doubled before control characters are rewritten, so the input's literal
        // backslash-n becomes \\n and only the real newline becomes \n; null yields "".
        assertEquals("a\\\\n\\n\\t\\\"q\\\"\\r\\b\\f", Analytics.escape("a\\n\n\t\"q\"\r\b\f"));
        assertEquals("", Analytics.escape(null));
    }
}
