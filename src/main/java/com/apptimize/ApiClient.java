/*
 * Opens one HttpURLConnection per call through open, which tags the thread and sets 15-second
 * connect and read timeouts, and reads bodies as UTF-8 through readBody. request hands a JSON body
 * or a failure to a FetchCallback, fetch turns a line list into a set, and registerGuid posts the
 * device's info. Each method disconnects its connection in finally and reports through its
 * callback instead of throwing. All of them block the calling thread.
 */
package com.apptimize;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// HTTP client of the SDK's servers; relative addresses are resolved against SdkEnvironment.serverUrl.
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;
    final SdkEnvironment env;

    public ApiClient(SdkEnvironment env) {
        this.env = env;
    }

    private HttpURLConnection open(String url) throws IOException {
        DeviceInfoUtils.tagCurrentThread();
        // With no serverUrl the base is null, so url must then be absolute. A relative url
        // resolves by the URL rules: against a base path /a/b/, guid gives /a/b/guid, but against
        // /a/b it gives /a/guid.
        URL base = env.serverUrl != null ? new URL(env.serverUrl) : null;
        HttpURLConnection connection = (HttpURLConnection) new URL(base, url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            // getInputStream throws IOException for an error status, so callers check the status
            // first.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            in.close();
        }
    }

    // Downloads a JSON document; runs on the calling thread.
    void request(String url, String label, FetchCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            int status = connection.getResponseCode();
            // Integer division groups statuses by hundreds: 204 gives 2 and counts as success,
            // while 304 gives 3 and goes to onFailure with the label.
            if (status / 100 != 2) {
                callback.onFailure(status, label);
                return;
            }
            // onSuccess receives the live connection, which is disconnected as soon as the
            // callback returns, so any headers must be read inside it.
            callback.onSuccess(new JSONObject(readBody(connection)), connection);
        } catch (IOException | JSONException e) {
            // A network failure or a body that is not a JSON object goes to onError; onFailure
            // covers only a non-2xx status.
            callback.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Downloads a list, one entry a line; the callback gets null on failure.
    void fetch(String url, UrlFetchCallback callback) {
        // Stays null unless a 2xx body was read, so the callback can tell a failure from an empty
        // list: an empty 2xx body gives an empty set.
        Set<String> entries = null;
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 == 2) {
                entries = new HashSet<String>();
                // Lines are trimmed, which also strips a trailing \r, blank lines are skipped and
                // the set drops duplicates: the body "a\n a \n\nb" gives {a, b}.
                for (String line : readBody(connection).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        entries.add(line.trim());
                    }
                }
            } else {
                Logger.warning(TAG, "List download failed: " + connection.getResponseCode() + " " + url);
            }
        } catch (IOException e) {
            Logger.warning(TAG, "List download failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called after the finally, so the callback runs exactly once on every path, with the
        // connection already closed.
        callback.onResult(entries);
    }

    // Registers the device's GUID for the app key, with the device's info.
    void registerGuid(String appKey, String guid, Context context, boolean offlineMode, RegistrationCallback callback) {
        HttpURLConnection connection = null;
        try {
            // The body is built before the connection is opened, so a JSON error opens nothing.
            byte[] body = new JSONObject().put("appKey", appKey).put("guid", guid)
                    .put("device", DeviceInfoUtils.buildDeviceInfo(context, offlineMode)).toString().getBytes("UTF-8");
            connection = open("guid");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any status, success or not, goes to onResponse; only IO and JSON errors go to
            // onError.
            callback.onResponse(connection.getResponseCode());
        } catch (IOException | JSONException e) {
            callback.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
