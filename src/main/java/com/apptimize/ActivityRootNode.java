/*
 * Acts as the ConfigNode at the top of a wrapped view tree. It has no JSON of its own, no trackers
 * and nothing to refresh, and supplies only the root path and the resolved state that child nodes
 * build on.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

// The parent of a resumed Activity's decor view: its path is the Activity's element, its state the client's
// changes under that element.
class ActivityRootNode implements ConfigNode {
    private final ApptimizeClient client;
    private final Version element;

    ActivityRootNode(ApptimizeClient client, Version element) {
        this.client = client;
        this.element = element;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public List<Version> getViewPath() {
        return new ComponentList(client, element);
    }

    @Override
    public void refreshIfChanged(boolean enabled, Set<ConfigNode> nodes) {
    }

    @Override
    public ViewState getState() {
        // Resolved anew on each call against the client's shared trie, at this node's element and
        // with no parent state, so it reflects the latest putChanges.
        return new ViewState(client.changes).resolve(element, null);
    }

    @Override
    public void collectTrackers(Set<ConfigNode> nodes) {
    }
}
