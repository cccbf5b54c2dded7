/*
 * Checks that an FCM receive broadcast makes the app's receiver POST a "DeviceReceive" event to
 * the URL stored in the player prefs. The test seeds the preferences file named after the package
 * plus ".v2.playerprefs" with a URL-encoded event URL and the IPM header values. It then sends the
 * broadcast to its own package, drains the main looper so the receiver runs, and waits on the mock
 * server for the request. The method, the path with its query, the three headers and the JSON body
 * fields are each compared with the seeded values.
 */
package com.ralvitix.firebasebroadcastreceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    @Test
    public void pushBroadcastPostsEventPushToStoredUrlWithHeaders() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            // Port 0 lets the server pick a free port, which getPort() reads back when the stored
            // URL is built.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            Context context = RuntimeEnvironment.getApplication();
            // The event URL is stored URL-encoded, so the receiver has to decode it; the asserted
            // path "/push/event?src=fcm" shows the query string survives that. apply() writes to
            // disk later, but the in-memory prefs already hold the values when the broadcast
            // arrives.
            context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                    .putString("eventUrl", URLEncoder.encode("http://127.0.0.1:" + server.getPort() + "/push/event?src=fcm", "UTF-8"))
                    .putString("IPM_X_APP_ID", "app-1").putString("IPM_TOKEN", "tok-2").putString("IPM_UID", "u-3")
                    .putString("deviceId", "dev-4").apply();

            context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .setPackage(context.getPackageName()).putExtra("serverParams", "{\"pushEventId\":\"e-5\"}"));
            // Robolectric delivers broadcasts through the main looper, so idling it is what runs
            // the receiver.
            shadowOf(Looper.getMainLooper()).idle();

            // The timed wait gives the receiver room to send from another thread; takeRequest
            // returns null if nothing arrives within ten seconds.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("/push/event?src=fcm", request.getPath());
            assertEquals("app-1", request.getHeader("X-APP-ID"));
            assertEquals("tok-2", request.getHeader("X-ACCESS-TOKEN"));
            assertEquals("u-3", request.getHeader("X-UID"));
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("DeviceReceive", body.getString("eventType"));
            // serverParams is forwarded as the raw string from the intent extra, not as a nested
            // object, since getString compares it verbatim.
            assertEquals("{\"pushEventId\":\"e-5\"}", body.getString("serverParams"));
            assertEquals("u-3", body.getJSONObject("deviceData").getString("uid"));
            assertEquals("dev-4", body.getJSONObject("deviceData").getString("deviceId"));
        }
    }
}
