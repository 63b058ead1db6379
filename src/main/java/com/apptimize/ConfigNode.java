package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson();

    List<Action> getItems();

    void apply(boolean enabled, Set<ConfigNode> nodes);

    NodeState getState();

    void collect(Set<ConfigNode> nodes);
}
