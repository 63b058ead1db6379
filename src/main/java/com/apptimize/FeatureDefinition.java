/*
 * Stores the feature's JSON as given and reads no field from it: fromJson only wraps it, and
 * toJson returns a deep copy through a round trip of the text. As an ExpressionNode it is a leaf
 * with no children.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A feature of an experiment, kept as the config gives it.
public class FeatureDefinition implements ExpressionNode {
    private final JSONObject json;
    private FeatureDefinition(JSONObject json) {
        this.json = json;
    }

    /**
     * The environment is unused, and nothing is checked, so this never throws.
     */
    public static FeatureDefinition fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        return new FeatureDefinition(json);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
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
