/*
 * fromJson parses once into two condition lists and an optional RuleGroup. toJson hands back the
 * very array that was parsed, so writing a rule out reproduces its input. Rule itself evaluates
 * nothing; the getters return the lists as built.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// A targeting rule, written as an array: [any-conditions, all-conditions or null, rule group or null].
// It holds when one of its any-conditions holds, or when all of its all-conditions hold.
public class Rule {
    private final JSONArray json;
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final RuleGroup group;

    private Rule(JSONArray json, List<Condition> anyConditions, List<Condition> allConditions, RuleGroup group) {
        this.json = json;
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.group = group;
    }

    public static Rule fromJson(JSONArray json) throws JSONException {
        // optJSONArray gives null for a missing or non-array first slot, which becomes an empty
        // list; the second slot keeps null apart from an empty array.
        List<Condition> anyConditions = conditions(json.optJSONArray(0));
        // isNull is also true past the end of the array, so a one-element rule has null
        // all-conditions and no group.
        List<Condition> allConditions = json.isNull(1) ? null : conditions(json.getJSONArray(1));
        RuleGroup group = json.isNull(2) ? null : RuleGroup.fromJson(json.getJSONObject(2));
        return new Rule(json, anyConditions, allConditions, group);
    }

    private static List<Condition> conditions(JSONArray json) throws JSONException {
        List<Condition> conditions = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            conditions.add(Condition.fromJson(json.getJSONObject(i), null));
        }
        return conditions;
    }

    public JSONArray toJson() {
        return json;
    }

    public List<Condition> getAnyConditions() {
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public RuleGroup getGroup() {
        return group;
    }
}
