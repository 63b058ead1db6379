/*
 * Wraps each JSON object of an actions array in an Action, and turns a list of Actions back into
 * an array by putting in each Action's own json object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One visual change of a rule group, kept as the JSON the config gives.
public class Action {
    final JSONObject json;

    Action(JSONObject json) {
        this.json = json;
    }

    /**
     * getJSONObject throws JSONException when an entry is not an object, so one bad entry fails
     * the whole list.
     */
    static List<Action> listFromJson(JSONArray json) throws JSONException {
        List<Action> actions = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            actions.add(new Action(json.getJSONObject(i)));
        }
        return actions;
    }

    static JSONArray listToJson(List<Action> actions) {
        JSONArray json = new JSONArray();
        for (Action action : actions) {
            json.put(action.json);
        }
        return json;
    }
}
