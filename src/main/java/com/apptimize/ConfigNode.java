/*
 * Contract for a node that serializes to JSON, exposes a path of Version values and a ViewState,
 * and takes part in refresh and tracker collection over a shared set of nodes.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson() throws JSONException;

    List<Version> getViewPath();

    void refreshIfChanged(boolean enabled, Set<ConfigNode> nodes);

    ViewState getState();

    void collectTrackers(Set<ConfigNode> nodes);
}
