/*
 * Pairs a list of rule entries with a list of actions and converts groups to and from JSON, one at
 * a time or as arrays. Parsing passes the rules to RuleEntryParser and the actions to Action.
 * Writing puts the actions array under one key and then lets each rule write its own fields into
 * the same object. collectRules flattens the rules of many groups into one list, in group order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleGroup {
    public final List<RuleEntry> rules;
    public final List<Action> actions;
    public static int breakFlag;
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key
        char[] key = {92, 75, 113, 95, 71};
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    public RuleGroup(List<RuleEntry> rules, List<Action> actions) {
        // The lists are wrapped without copying, so they are read-only through this object but
        // still show later changes made through the original lists.
        this.rules = Collections.unmodifiableList(rules);
        this.actions = Collections.unmodifiableList(actions);
    }

    public static RuleGroup fromJson(JSONObject json) throws JSONException {
        List<RuleEntry> rules = RuleEntryParser.parse(json);
        // getJSONArray throws JSONException when the actions key is missing or is not an array.
        List<Action> actions = Action.listFromJson(json.getJSONArray(STRINGS[0]));
        return new RuleGroup(rules, actions);
    }

    public void writeJson(JSONObject json) throws JSONException {
        int flag = breakFlag;
        // Actions are written before the rules, so a rule that writes the same key replaces them.
        json.put(STRINGS[1], Action.listToJson(this.actions));
        Iterator iterator = this.rules.iterator();

        // While breakFlag is zero every rule writes into the shared object; a nonzero flag stops
        // after the first rule, and the loops below follow the same rule.
        while(iterator.hasNext()) {
            RuleEntry rule = (RuleEntry)iterator.next();
            rule.writeTo(json);
            if (flag != 0) {
                break;
            }
        }

    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        this.writeJson(json);
        return json;
    }

    public static List<RuleGroup> listFromJson(JSONArray json) throws JSONException {
        int flag = breakFlag;
        List<RuleGroup> deserialized = new ArrayList();

        // Any element that is not an object, or a group without actions, throws, and the groups
        // parsed so far are lost.
        for(int i = 0; i < json.length(); ++i) {
            deserialized.add(fromJson(json.getJSONObject(i)));
            if (flag != 0) {
                break;
            }
        }

        return deserialized;
    }

    public static JSONArray listToJson(List<RuleGroup> groups) throws JSONException {
        int flag = breakFlag;
        JSONArray serialized = new JSONArray();
        Iterator iterator = groups.iterator();

        while(iterator.hasNext()) {
            RuleGroup group = (RuleGroup)iterator.next();
            serialized.put(group.toJson());
            if (flag != 0) {
                break;
            }
        }

        return serialized;
    }

    /**
     * Returns a new mutable list that callers may change without affecting any group; duplicate
     * rules across groups are kept.
     */
    public static List<RuleEntry> collectRules(List<RuleGroup> groups) {
        int flag = breakFlag;
        List<RuleEntry> rules = new ArrayList();
        Iterator iterator = groups.iterator();

        while(iterator.hasNext()) {
            RuleGroup group = (RuleGroup)iterator.next();
            rules.addAll(group.rules);
            if (flag != 0) {
                break;
            }
        }

        return rules;
    }
}
