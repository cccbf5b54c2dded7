/*
 * Opens a connection to the first parameter, writes the JSON body as UTF-8 and reads back the
 * status code. Everything runs in doInBackground, so callers get the code only through the task's
 * result.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the EventPush JSON off the main thread: execute(url, json, appId, accessToken, uid).
 * The result is the HTTP status, or -1 when the request failed.
 */
public class HttpPost extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Parameters 2 to 4 go into headers; fewer than five parameters throw an index error,
            // which the catch below turns into -1.
            connection.setRequestProperty("X-APP-ID", params[2]);
            connection.setRequestProperty("X-ACCESS-TOKEN", params[3]);
            connection.setRequestProperty("X-UID", params[4]);
            // try-with-resources closes the body stream before getResponseCode, which completes
            // the request and waits for the reply.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(params[1].getBytes(StandardCharsets.UTF_8));
            }
            // Non-2xx statuses come back as they are; only exceptions produce -1.
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.e("EventPush", "post " + params[0] + ": " + code);
            return code;
        } catch (Exception e) {
            Log.e("EventPush", "post " + params[0] + ": " + e);
            return -1;
        }
    }
}
