/*
 * Parses one variant from config JSON: the required ids and names, the optional revision, phase,
 * start time and weight, and the nested variables and flags built through their own factories. The
 * JSON is kept, so toJson returns a fresh copy of exactly what was read, not one rebuilt from the
 * fields. Paired getters, such as getId and getVariantId, return the same field under two names.
 * As an ExpressionNode it is a leaf that visitors reach through accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A variant of an experiment: its ids and names, its share of the users, and the values it gives.
public class Experiment implements ExpressionNode {
    private final JSONObject json;
    private final long id;
    private final long experimentId;
    private final String experimentName;
    private final String name;
    private final long revision;
    private final int phase;
    private final Long startTime;
    private final int weight;
    private final List<KeyFormatter> variables;
    private final List<Flags> flags;

    /**
     * getLong and getString throw JSONException when id, experimentId, experimentName or name is
     * missing.
     */
    private Experiment(JSONObject json, List<KeyFormatter> variables, List<Flags> flags) throws JSONException {
        this.json = json;
        this.id = json.getLong("id");
        this.experimentId = json.getLong("experimentId");
        this.experimentName = json.getString("experimentName");
        this.name = json.getString("name");
        // optLong and optInt give 0 when revision or phase is absent.
        this.revision = json.optLong("revision");
        this.phase = json.optInt("phase");
        // Null, not 0, when startTime is absent, so callers can tell the two apart.
        this.startTime = json.has("startTime") ? json.getLong("startTime") : null;
        // Defaults to 1 when the config gives no weight.
        this.weight = json.optInt("weight", 1);
        this.variables = variables;
        this.flags = flags;
    }

    /**
     * A malformed entry in either array throws and aborts the whole variant.
     */
    public static Experiment fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        List<KeyFormatter> variables = new ArrayList<>();
        JSONArray variablesJson = json.optJSONArray("variables");
        if (variablesJson != null) {
            for (int i = 0; i < variablesJson.length(); i++) {
                // The cast throws ClassCastException if the factory returns another node type.
                variables.add((KeyFormatter) KeyFormatter.fromJson(variablesJson.getJSONObject(i), environment));
            }
        }
        List<Flags> flags = new ArrayList<>();
        JSONArray flagsJson = json.optJSONArray("flags");
        if (flagsJson != null) {
            for (int i = 0; i < flagsJson.length(); i++) {
                JSONObject flag = flagsJson.getJSONObject(i);
                // An entry with basic set to true gives a BasicFlags, any other a plain Flags;
                // name is required either way.
                flags.add(flag.optBoolean("basic") ? new BasicFlags(flag.getString("name")) : new Flags(flag.getString("name")));
            }
        }
        // Both lists are read-only, so callers of getVariables and getFlags cannot change them.
        return new Experiment(json, Collections.unmodifiableList(variables), Collections.unmodifiableList(flags));
    }

    public JSONObject toJson() throws JSONException {
        // A round trip through text gives a deep copy, so callers can edit the result without
        // touching the stored JSON.
        return new JSONObject(json.toString());
    }

    public long getId() {
        return id;
    }

    public long getVariantId() {
        return id;
    }

    public long getExperimentId() {
        return experimentId;
    }

    public long getTestId() {
        return experimentId;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getTestName() {
        return experimentName;
    }

    public String getName() {
        return name;
    }

    public String getVariantName() {
        return name;
    }

    public long getRevision() {
        return revision;
    }

    public int getPhase() {
        return phase;
    }

    public Long getStartTime() {
        return startTime;
    }

    // The variant's share of the experiment's users, relative to its siblings' weights.
    public int getWeight() {
        return weight;
    }

    // The values the variant gives: AttributeValues, and ListAttributes whose rule groups it shows.
    public List<KeyFormatter> getVariables() {
        return variables;
    }

    public Iterable<Flags> getFlags() {
        return flags;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // A leaf: its variables and flags are not visited as children.
        return Collections.emptyList();
    }
}
