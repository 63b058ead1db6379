/*
 * Parses client settings from JSON, writes them back and compares them by value. Each setting is
 * optional: fromJson leaves an absent key null and toJson omits null fields, so a round trip keeps
 * null and non-null fields apart.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The client settings that an experiment's config carries; a field absent from the JSON stays null.
public class ClientConfig {
    /**
     * DEFAULT uses empty lists and an empty map rather than null, so it differs from fromJson of
     * {} (all null) yet equals a round trip of itself, since List and Map equality compare
     * contents.
     */
    public static final ClientConfig DEFAULT = new ClientConfig(null, null, null, null,
            Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String, String>emptyMap());

    public final Long startDelayMs;
    public final Long refreshIntervalMs;
    public final Long maxAgeMs;
    public final Long timeoutMs;
    public final List<String> enabledKeys;
    public final List<String> disabledKeys;
    public final List<String> whitelist;
    public final List<String> blacklist;
    public final Map<String, String> customAttributes;

    public ClientConfig(Long startDelayMs, Long refreshIntervalMs, Long maxAgeMs, Long timeoutMs, List<String> enabledKeys, List<String> disabledKeys, List<String> whitelist, List<String> blacklist, Map<String, String> customAttributes) {
        this.startDelayMs = startDelayMs;
        this.refreshIntervalMs = refreshIntervalMs;
        this.maxAgeMs = maxAgeMs;
        this.timeoutMs = timeoutMs;
        this.enabledKeys = enabledKeys;
        this.disabledKeys = disabledKeys;
        this.whitelist = whitelist;
        this.blacklist = blacklist;
        this.customAttributes = customAttributes;
    }

    /**
     * Returns the stored map read from "variables", not a copy; it is null when the JSON had none.
     */
    public Map<String, String> getVariables() {
        return customAttributes;
    }

    public static ClientConfig fromJson(JSONObject json) throws JSONException {
        Map<String, String> variables = null;
        // A "variables" key that is absent or not an object leaves the map null; a present object
        // gives a map even when it is empty.
        JSONObject variablesJson = json.optJSONObject("variables");
        if (variablesJson != null) {
            variables = new HashMap<>();
            Iterator<String> keys = variablesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                variables.put(key, variablesJson.getString(key));
            }
        }
        return new ClientConfig(optLong(json, "startDelayMs"), optLong(json, "refreshIntervalMs"), optLong(json, "maxAgeMs"), optLong(json, "timeoutMs"),
                optList(json, "enabledKeys"), optList(json, "disabledKeys"), optList(json, "whitelist"), optList(json, "blacklist"), variables);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so an absent setting produces no key rather than a JSON null.
        json.putOpt("startDelayMs", startDelayMs);
        json.putOpt("refreshIntervalMs", refreshIntervalMs);
        json.putOpt("maxAgeMs", maxAgeMs);
        json.putOpt("timeoutMs", timeoutMs);
        json.putOpt("enabledKeys", enabledKeys == null ? null : new JSONArray(enabledKeys));
        json.putOpt("disabledKeys", disabledKeys == null ? null : new JSONArray(disabledKeys));
        json.putOpt("whitelist", whitelist == null ? null : new JSONArray(whitelist));
        json.putOpt("blacklist", blacklist == null ? null : new JSONArray(blacklist));
        json.putOpt("variables", customAttributes == null ? null : new JSONObject(customAttributes));
        return json;
    }

    private static Long optLong(JSONObject json, String key) throws JSONException {
        // has is true even for a JSON null, and then getLong throws JSONException rather than
        // returning null; a number gives its long value.
        return json.has(key) ? json.getLong(key) : null;
    }

    private static List<String> optList(JSONObject json, String key) throws JSONException {
        // optJSONArray yields null both for an absent key and for a non-array value, so either
        // leaves the list null; each element is read with getString.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; every field goes through Objects.equals, so two nulls
        // match and a null never matches an empty list.
        if (!(o instanceof ClientConfig)) {
            return false;
        }
        ClientConfig other = (ClientConfig) o;
        return Objects.equals(startDelayMs, other.startDelayMs) && Objects.equals(refreshIntervalMs, other.refreshIntervalMs)
                && Objects.equals(maxAgeMs, other.maxAgeMs) && Objects.equals(timeoutMs, other.timeoutMs)
                && Objects.equals(enabledKeys, other.enabledKeys) && Objects.equals(disabledKeys, other.disabledKeys)
                && Objects.equals(whitelist, other.whitelist) && Objects.equals(blacklist, other.blacklist)
                && Objects.equals(customAttributes, other.customAttributes);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, so equal configs hash alike.
        return Objects.hash(startDelayMs, refreshIntervalMs, maxAgeMs, timeoutMs, enabledKeys, disabledKeys, whitelist, blacklist, customAttributes);
    }
}
