/*
 * An immutable record: the with methods copy it with one part changed, and toJson and fromJson
 * convert it to and from the stored form. Optional strings are written with putOpt, so null ones
 * are left out, and they read back as null when missing or JSON null; metaData, forcedIds and
 * applied are required on read. A metadata parse error is rethrown as JSONException, so callers
 * handle one failure type.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The stored metadata record: the metadata with where it came from, whom it was for, the forced
// variant ids and the SDK version that stored it.
public class ExperimentRoot {
    private final String appKey;
    private final String urlHash;
    private final String headerTag;
    private final String userId;
    private final String anonymousId;
    private final MetaData metaData;
    private final Set<Long> forcedIds;
    private final String sdkVersion;
    private final boolean applied;

    public ExperimentRoot(String appKey, String urlHash, String headerTag, String userId, String anonymousId, MetaData metaData, Set<Long> forcedIds, String sdkVersion, boolean applied) {
        this.appKey = appKey;
        this.urlHash = urlHash;
        this.headerTag = headerTag;
        this.userId = userId;
        this.anonymousId = anonymousId;
        this.metaData = metaData;
        // Copied and wrapped read-only, so later changes to the caller's set do not reach the
        // record.
        this.forcedIds = Collections.unmodifiableSet(new HashSet<>(forcedIds));
        this.sdkVersion = sdkVersion;
        this.applied = applied;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public boolean isApptimizeContext() {
        // True only when the metadata is a ConfigEvent.
        return metaData instanceof ConfigEvent;
    }

    public String getUrlHash() {
        return urlHash;
    }

    public String getHeaderTag() {
        return headerTag;
    }

    // The SDK version that stored the record.
    public String getSdkVersion() {
        return sdkVersion;
    }

    // The metadata's sequence number.
    public Long getVersion() {
        // Widens the int from getType to a long and boxes it, so the result is never null.
        return (long) metaData.getType();
    }

    public Set<Long> getForcedIds() {
        return forcedIds;
    }

    public ExperimentRoot withForcedIds(Set<Long> ids) {
        // The constructor copies the new ids, as it does for every set.
        return new ExperimentRoot(appKey, urlHash, headerTag, userId, anonymousId, metaData, ids, sdkVersion, applied);
    }

    public ExperimentRoot withUser(String userId, String anonymousId) {
        return new ExperimentRoot(appKey, urlHash, headerTag, userId, anonymousId, metaData, forcedIds, sdkVersion, applied);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("appKey", appKey);
        json.putOpt("urlHash", urlHash);
        json.putOpt("headerTag", headerTag);
        json.putOpt("userId", userId);
        json.putOpt("anonymousId", anonymousId);
        json.put("metaData", metaData.toJson());
        // The set's iteration order decides the order of the array.
        json.put("forcedIds", new JSONArray(forcedIds));
        json.putOpt("sdkVersion", sdkVersion);
        json.put("applied", applied);
        return json;
    }

    public static ExperimentRoot fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        MetaData metaData;
        try {
            metaData = MetaData.parse(json.getJSONObject("metaData"), environment);
        } catch (ApptimizeException e) {
            // Only the message is carried over into the JSONException.
            throw new JSONException(e.getMessage());
        }
        Set<Long> forcedIds = new HashSet<>();
        // Required: a missing array throws JSONException.
        JSONArray ids = json.getJSONArray("forcedIds");
        for (int i = 0; i < ids.length(); i++) {
            forcedIds.add(ids.getLong(i));
        }
        // The string fields are optional, but applied is required, and getBoolean throws when it
        // is missing.
        return new ExperimentRoot(optString(json, "appKey"), optString(json, "urlHash"), optString(json, "headerTag"),
                optString(json, "userId"), optString(json, "anonymousId"), metaData, forcedIds,
                optString(json, "sdkVersion"), json.getBoolean("applied"));
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key and for JSON null, so both read as null rather than
        // throwing.
        return json.isNull(key) ? null : json.getString(key);
    }
}
