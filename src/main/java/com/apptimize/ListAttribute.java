/*
 * Writes itself as a JSON object with the list type and its rule group nested under the group key.
 * fromJson reads that form back, and KeyFormatter.fromJson routes here when it finds the list
 * type.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A requirement met while a rule group is active.
public class ListAttribute extends KeyFormatter {
    static final String TYPE = "list";
    private static final String GROUP_KEY = "group";

    private final RuleGroup group;

    public ListAttribute(RuleGroup group) {
        this.group = group;
    }

    static ListAttribute fromJson(JSONObject json) throws JSONException {
        return new ListAttribute(RuleGroup.fromJson(json.getJSONObject(GROUP_KEY)));
    }

    public RuleGroup getGroup() {
        return group;
    }

    @Override
    protected void toJson(JSONObject json) throws JSONException {
        json.put(TYPE_KEY, TYPE);
        json.put(GROUP_KEY, group.toJson());
    }
}
