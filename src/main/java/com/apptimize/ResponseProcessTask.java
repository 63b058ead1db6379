/*
 * Handles a config response. An optional preprocessor sees the response first and may stop
 * polling. Otherwise the JSON is parsed into a ConfigEvent against the environment. The event is
 * passed to the results handler with the URL hash, one response header and an EnableFlagTask
 * callback. JSON and Apptimize errors are logged, not thrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseProcessTask extends BaseTask {
    /**
     * Index 1 is the header name read from the connection. Indexes 0 and 2 are the log messages
     * for JSON and Apptimize failures.
     */
    private static final String[] STRINGS;
    final JSONObject response;
    final String urlsHash;
    final ConfigSyncManager configSyncManager;
    final HttpURLConnection huc;

    static {
        String[] sources = {"", "", ""};
        String[] decoded = new String[3];
        for (int n = 0; n < sources.length; n++) {
            char[] chars = sources[n].toCharArray();
            int i = 0;
            // XOR-decode each string with a five-value repeating key
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'Y' : 'g' : '\u001d' : 's' : 'd'));
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    ResponseProcessTask(ConfigSyncManager configSyncManager, JSONObject response, HttpURLConnection huc, String urlsHash) {
        this.configSyncManager = configSyncManager;
        this.response = response;
        this.huc = huc;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if (this.configSyncManager.preprocessor != null) {
                this.configSyncManager.preprocessor.process(this.response);
                // Abort is checked after process, so the preprocessor always sees the response,
                // even when it then stops polling. Returning here means no event is parsed or
                // recorded.
                if (this.configSyncManager.preprocessor.shouldAbort()) {
                    ConfigSyncManager.setPolling(false);
                    return;
                }
            }
            ConfigEvent p = ConfigEvent.parse(this.response, this.configSyncManager.environment);
            // HttpURLConnection.getHeaderField returns null when the header is absent, and that
            // null is passed on to the results handler.
            String headerField = this.huc.getHeaderField(STRINGS[1]);
            this.configSyncManager.resultsHandler.recordEventWithCallback(p, this.urlsHash, headerField, new EnableFlagTask(this));
        } catch (JSONException e) {
            Logger.error(ConfigSyncManager.TAG, STRINGS[0], e);
        } catch (ApptimizeException e) {
            Logger.error(ConfigSyncManager.TAG, STRINGS[2], e);
        }
    }
}
