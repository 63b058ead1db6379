/*
 * Parsed form of a winner or instant-update group. fromJson reads the name, the two flags, the
 * ids, the creation time, free-form extras and a list of KeyFormatter requirements from a
 * JSONObject and builds a holder whose getters return those values. Only name is required. A
 * missing flag becomes false, a missing id or time becomes null, and missing extras or
 * requirements become empty collections.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A winner or instant update: the values that, when active, show the group applies.
public class VariantGroup {
    private static final String NAME_KEY = "name";
    private static final String INSTANT_UPDATE_KEY = "instantUpdate";
    private static final String INSTANT_UPDATE_ID_KEY = "instantUpdateId";
    private static final String WINNER_KEY = "winner";
    private static final String WINNER_ID_KEY = "winnerId";
    private static final String CREATED_TIME_KEY = "createdTime";
    private static final String EXTRAS_KEY = "extras";
    private static final String REQUIREMENTS_KEY = "requirements";

    private final String name;
    private final boolean instantUpdate;
    /**
     * Null means the JSON had no such key, which is kept apart from 0; see optLong.
     */
    private final Long instantUpdateId;
    private final boolean winner;
    private final Long winnerId;
    private final Long createdTime;
    /**
     * Holds raw JSON values as read, so nested objects and arrays stay JSONObject and JSONArray
     * rather than maps and lists.
     */
    private final Map<String, Object> extras;
    private final List<KeyFormatter> requirements;

    public VariantGroup(String name, boolean instantUpdate, Long instantUpdateId, boolean winner, Long winnerId,
                        Long createdTime, Map<String, Object> extras, List<KeyFormatter> requirements) {
        this.name = name;
        this.instantUpdate = instantUpdate;
        this.instantUpdateId = instantUpdateId;
        this.winner = winner;
        this.winnerId = winnerId;
        this.createdTime = createdTime;
        this.extras = extras;
        this.requirements = requirements;
    }

    public static VariantGroup fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        Map<String, Object> extras = new HashMap<String, Object>();
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // so in either case extras stays empty.
        JSONObject extrasJson = json.optJSONObject(EXTRAS_KEY);
        if (extrasJson != null) {
            for (Iterator<String> keys = extrasJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // get keeps each value as org.json holds it, so a JSON null is stored as
                // JSONObject.NULL, not as Java null.
                extras.put(key, extrasJson.get(key));
            }
        }
        List<KeyFormatter> requirements = new ArrayList<KeyFormatter>();
        JSONArray requirementsJson = json.optJSONArray(REQUIREMENTS_KEY);
        if (requirementsJson != null) {
            for (int i = 0; i < requirementsJson.length(); i++) {
                // Each element must be a JSON object, or getJSONObject throws JSONException. The
                // result of KeyFormatter.fromJson is cast, so any other returned type throws
                // ClassCastException.
                requirements.add((KeyFormatter) KeyFormatter.fromJson(requirementsJson.getJSONObject(i), environment));
            }
        }
        // getString makes name mandatory: a missing name throws JSONException. optBoolean turns a
        // missing flag into false.
        return new VariantGroup(json.getString(NAME_KEY), json.optBoolean(INSTANT_UPDATE_KEY), optLong(json, INSTANT_UPDATE_ID_KEY),
                json.optBoolean(WINNER_KEY), optLong(json, WINNER_ID_KEY), optLong(json, CREATED_TIME_KEY), extras, requirements);
    }

    private static Long optLong(JSONObject json, String key) {
        // has is checked first because optLong alone returns 0 for a missing key, which would hide
        // the difference between absent and zero. For example, {"winnerId":11} gives 11 and {}
        // gives null. A present value that is not a number still becomes 0.
        return json.has(key) ? Long.valueOf(json.optLong(key)) : null;
    }

    public String getName() {
        return name;
    }

    /**
     * Boxes the primitive field, so unlike the Long getters this never returns null.
     */
    public Boolean isInstantUpdate() {
        return instantUpdate;
    }

    public Long getInstantUpdateId() {
        return instantUpdateId;
    }

    public Boolean isWinner() {
        return winner;
    }

    public Long getWinnerId() {
        return winnerId;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    /**
     * Returns the stored map itself, so a caller's changes show in this group.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Returns the same list that was passed in or filled by fromJson; it is not copied.
     */
    public List<KeyFormatter> getKeyFormatters() {
        return requirements;
    }
}
