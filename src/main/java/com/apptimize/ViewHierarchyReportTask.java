/*
 * Sends a view hierarchy to the ReportManager as a JSON message, then reports the screen with that
 * hierarchy and the screenshot. The message holds one constant string pair, the hierarchy array
 * and the manager's session info. A JSONException while building it only logs a warning.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchyReportTask extends BaseTask {
    final ReportManager outer;

    final Activity activity;

    final JSONArray viewHierarchy;

    final Bitmap shotBitmap;

    ViewHierarchyReportTask(final ReportManager outer, final JSONArray viewHierarchy, final Activity activity, final Bitmap bitmap) {
        this.outer = outer;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(strings[0], strings[2]);
            jsonObject.put(strings[4], this.viewHierarchy);
            jsonObject.put(strings[1], this.outer.sessionInfo);
            this.outer.sendMessage(jsonObject);
        } catch (final JSONException e) {
            Logger.warning(ReportManager.TAG, strings[3]);
        }
        // This call comes after the try block, so the screen is reported whether or not building
        // the message failed.
        this.outer.reportScreen(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }

    // Decodes a string obfuscated with a repeating five-value XOR key.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Index mod 5 selects the key; for example, index 12 gives 12 % 5 = 2 and key 107.
            // Each entry of strings passes through this once, when the class is initialised.
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode("")};
}
