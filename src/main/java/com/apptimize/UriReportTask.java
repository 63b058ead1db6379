/*
 * Reports a URI through the ReportManager as a JSON message with two entries: a fixed text under
 * one key and uri.toString() under another. If building the message fails, Logger.warning records
 * it and nothing is sent.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class UriReportTask extends BaseTask {
    final ReportManager reportManager;
    final URI uri;

    /**
     * Entries are decoded when the class loads. Indices 0 and 1 are payload keys, index 3 is the
     * value stored under key 1, and index 2 is the warning text.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    UriReportTask(final ReportManager reportManager, final URI uri) {
        this.reportManager = reportManager;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            final JSONObject payload = new JSONObject();
            payload.put(STRINGS[1], STRINGS[3]);
            payload.put(STRINGS[0], uri.toString());
            // sendMessage is reached only after both puts succeed.
            reportManager.sendMessage(payload);
        } catch (JSONException e) {
            Logger.warning(ReportManager.TAG, STRINGS[2], e);
        }
    }

    // XOR-decodes an encoded literal with this class's five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            // The key is chosen by the index mod 5 from 80, 121, 42, 14 and 68; for example, index
            // 4 uses 68.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
