/*
 * Wraps a list of Rule objects, read from and written to a JSON array whose elements are
 * themselves arrays, one per rule.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleList
{
    private List<Rule> rules;
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Rule> getRules() {
        return this.rules;
    }
    
    public static RuleList createEmpty() {
        // Used when a definition has no rules array, so its holder always has a non-null list.
        return new RuleList(new ArrayList<Rule>());
    }
    
    public static RuleList fromJson(final JSONArray jsonArray) throws JSONException {
        final int mode = Flags.mode;
        final ArrayList<Rule> list = new ArrayList<Rule>();
        int i = 0;
        while (i != jsonArray.length()) {
            // getJSONArray throws JSONException when an element is not an array.
            list.add(Rule.fromJson(jsonArray.getJSONArray(i)));
            ++i;
            if (mode != 0) {
                break;
            }
        }
        return new RuleList(list);
    }
    
    public JSONArray toJson() {
        final int mode = Flags.mode;
        final JSONArray jsonArray = new JSONArray();
        final Iterator<Rule> iterator = this.rules.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
            if (mode != 0) {
                break;
            }
        }
        return jsonArray;
    }
    
    private RuleList(final List<Rule> rules) {
        this.rules = rules;
    }
}
