/*
 * Turns a JSON object into RuleEntry pairs, one per key, in the order json.keys() yields them;
 * RuleEntry.writeTo can later put them back.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class RuleEntryParser {
    // The fields of a rule group other than its actions, which RuleGroup keeps under the blank key.
    static List<RuleEntry> parse(JSONObject json) {
        List<RuleEntry> entries = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("")) {
                // opt keeps each value as parsed, nested objects and arrays included.
                entries.add(new RuleEntry(key, json.opt(key)));
            }
        }
        return entries;
    }
}
