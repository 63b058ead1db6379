/*
 * Holds one experiment's app configuration, app key and name as read from JSON, and converts lists
 * of them to and from JSON arrays. fromJsonArray parses each element with fromJson and keeps it
 * only if isValid finds that its nested configuration's app key matches the running app's key.
 * toJson hands serialization to ExperimentConfigJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig {
    private static final String[] strings;
    public final AppConfig config;
    public final String appKey;
    public final String name;
    private static final String tag;
    public static boolean debugMode;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        tag = ExperimentConfig.class.getSimpleName();
    }

    private ExperimentConfig(final AppConfig config, final String appKey, final String name) {
        this.config = config;
        this.appKey = appKey;
        this.name = name;
    }

    /**
     * Reads a nested object through AppConfig.fromJson plus two required strings; getJSONObject
     * and getString throw JSONException when a key is missing or has the wrong type, so no partial
     * instance is built.
     */
    static public ExperimentConfig fromJson(final JSONObject jsonObject) throws JSONException {
        final AppConfig config = AppConfig.fromJson(jsonObject.getJSONObject(ExperimentConfig.strings[1]));
        final String appKey = jsonObject.getString(ExperimentConfig.strings[3]);
        final String name = jsonObject.getString(ExperimentConfig.strings[2]);
        return new ExperimentConfig(config, appKey, name);
    }

    public JSONObject toJson() {
        // The returned JSONObject is an ExperimentConfigJson built from this instance.
        return new ExperimentConfigJson(this);
    }

    /**
     * A JSONException from any element stops parsing and propagates, so one malformed element
     * loses the whole list rather than being skipped.
     */
    static public List<ExperimentConfig> fromJsonArray(final JSONArray jsonArray) throws JSONException {
        final boolean enabled = ExperimentConfig.debugMode;
        final List<ExperimentConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            final ExperimentConfig fromJson = fromJson(jsonArray.getJSONObject(i));
            // Elements whose app key does not match are left out; isValid has already logged the
            // mismatch.
            if (fromJson.isValid()) {
                list.add(fromJson);
            }
            if (enabled) {
                break;
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(final List<ExperimentConfig> list) {
        final boolean enabled = ExperimentConfig.debugMode;
        final JSONArray jsonArray = new JSONArray();
        final Iterator<ExperimentConfig> iterator = list.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
            if (enabled) {
                break;
            }
        }
        return jsonArray;
    }

    public boolean isValid() {
        // Compares the key of the nested AppConfig, not this.appKey; config.appKey must be
        // non-null or equals throws NullPointerException.
        final boolean valid = this.config.appKey.equals(Utils.getAppKey());
        if (!valid) {
            // The message is formatted from a fixed pattern with the running app's key first and
            // the configuration's key second.
            Logger.debugAlways(ExperimentConfig.tag, String.format(ExperimentConfig.strings[0], Utils.getAppKey(), this.config.appKey));
        }
        return valid;
    }

    // Reverses the XOR masking applied to stored string literals.
    private static String decode(String masked) {
        // Each character is XORed with one of this class's five fixed values, picked by index
        // modulo five; the result is interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
