/*
 * A boolean expression leaf bound to a key and a list of conditions, read from JSON and written
 * back to it. fromJson fills missing fields with defaults, and the private constructor keeps its
 * own read-only copy of the condition list. evaluate first checks a map of known flag values
 * through resolve and otherwise walks the conditions in order. As a leaf, it reports no children
 * and dispatches itself to a visitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooleanCondition implements ExpressionNode {
    private String key;
    private List<Condition> conditions;
    private boolean whenTrue;
    private boolean whenFalse;
    private boolean defaultValue;
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key
        char[] cipherKey = {115, 53, 34, 36, 27};
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ cipherKey[j % 5]);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    private BooleanCondition(String key, List<Condition> conditions, boolean whenTrue, boolean whenFalse, boolean defaultValue) {
        this.key = key;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show through, and the stored list rejects modification.
        this.conditions = Collections.unmodifiableList(new ArrayList(conditions));
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
        this.defaultValue = defaultValue;
    }

    public static BooleanCondition fromJson(JSONObject object, SdkEnvironment environment) throws JSONException {
        int topByte = Flags.breakFlag;
        String key = object.optString(STRINGS[4]);
        // An absent or empty key falls back to a fixed default key from the string table.
        if (key == null || key.equals("")) {
            key = STRINGS[5];
        }

        List<Condition> conditions = new ArrayList();
        JSONArray conditionsJson = object.optJSONArray(STRINGS[0]);
        int i = 0;

        // A missing conditions array gives zero iterations and an empty list; while
        // Flags.breakFlag is zero every entry is parsed, otherwise only the first.
        for (int len = conditionsJson != null ? conditionsJson.length() : 0; i < len; ++i) {
            conditions.add(Condition.fromJson(conditionsJson.getJSONObject(i), environment));
            if (topByte != 0) {
                break;
            }
        }

        // Each of the three booleans falls back to false when its field is absent.
        boolean whenTrue = object.optBoolean(STRINGS[2], false);
        boolean whenFalse = object.optBoolean(STRINGS[1], false);
        boolean defaultValue = object.optBoolean(STRINGS[3], false);
        return new BooleanCondition(key, conditions, whenTrue, whenFalse, defaultValue);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Writes the key, the conditions, the two branch values and the default, which are the
        // same five fields that fromJson reads.
        result.put(STRINGS[10], this.key);
        result.put(STRINGS[7], Condition.toJsonArray(this.conditions));
        result.put(STRINGS[8], this.whenTrue);
        result.put(STRINGS[6], this.whenFalse);
        result.put(STRINGS[9], this.defaultValue);
        return result;
    }

    public boolean resolve(Boolean actualValue) {
        // Maps a tri-state input to a boolean: null gives defaultValue, true gives whenTrue and
        // false gives whenFalse; with whenTrue=true and whenFalse=false, resolve(false) is false
        // and resolve(null) is defaultValue.
        return actualValue == null ? this.defaultValue : (actualValue ? this.whenTrue : this.whenFalse);
    }

    public Boolean evaluate(ExperimentContext context, Map<String, Boolean> flags) {
        int topByte = Flags.breakFlag;
        // A known flag value ends evaluation only when resolve maps it to true, and then the raw
        // flag value is returned, not the resolved one; for example, flags {key: false} with
        // whenFalse=true returns false without checking any condition.
        if (flags.containsKey(this.key)) {
            Boolean boolValue = flags.get(this.key);
            boolean resolved = this.resolve(boolValue);
            if (resolved) {
                return boolValue;
            }
        }

        Iterator iterator = this.conditions.iterator();

        // Conditions are checked in order, and the first result that is null or false is returned
        // unchanged; if every condition gives true, or the list is empty, the result is true.
        while (true) {
            if (iterator.hasNext()) {
                Condition condition = (Condition) iterator.next();
                Boolean result = condition.evaluate(context);
                if (result != null && result) {
                    if (topByte != 0) {
                        break;
                    }
                    continue;
                }

                return result;
            }

            return true;
        }
        return true;
    }

    public String getKey() {
        return this.key;
    }

    public List<Condition> getConditions() {
        return Collections.unmodifiableList(this.conditions);
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ExpressionNode> getChildren() {
        return Collections.emptyList();
    }
}
