/*
 * Parsing happens once, in the constructor, which reads each section in turn and keeps the JSON
 * itself; afterwards the lists are only read, through unmodifiable views, and variants are looked
 * up by id. accept walks experiments then flags with a NodeVisitor, and query shows a QueryRunner
 * the variant groups first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The format-4 metadata: its sequence number, global restrictions, feature flags, override rules,
// result upload URLs, rule groups, experiments, and winner and instant-update groups.
public class ConfigEvent extends MetaData {
    private final JSONObject json;
    private final int sequence;
    private final List<Condition> restrictions = new ArrayList<>();
    private final List<BooleanCondition> flags = new ArrayList<>();
    private final List<Rule> overrides = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final List<RuleGroup> ruleGroups;
    private final List<ExperimentDefinition> experiments = new ArrayList<>();
    private final List<VariantGroup> variantGroups = new ArrayList<>();
    private final List<Experiment> variants = new ArrayList<>();
    private final Map<Long, Experiment> variantsById = new HashMap<>();

    private ConfigEvent(JSONObject json, SdkEnvironment environment) throws JSONException {
        this.json = json;
        // "sequence" is required: without it getInt throws and nothing else is parsed; every other
        // section is optional.
        this.sequence = json.getInt("sequence");
        JSONArray array = optArray(json, "restrictions");
        for (int i = 0; i < array.length(); i++) {
            restrictions.add(Condition.fromJson(array.getJSONObject(i), environment));
        }
        array = optArray(json, "flags");
        for (int i = 0; i < array.length(); i++) {
            flags.add(BooleanCondition.fromJson(array.getJSONObject(i), environment));
        }
        array = optArray(json, "overrides");
        for (int i = 0; i < array.length(); i++) {
            // Each override is itself a JSON array, not an object.
            overrides.add(Rule.fromJson(array.getJSONArray(i)));
        }
        array = optArray(json, "urls");
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        // The rule groups come from RuleGroup.listFromJson over the "ruleGroups" array, which is
        // empty when absent.
        ruleGroups = RuleGroup.listFromJson(optArray(json, "ruleGroups"));
        array = optArray(json, "experiments");
        for (int i = 0; i < array.length(); i++) {
            ExperimentDefinition experiment = ExperimentDefinition.fromJson(array.getJSONObject(i), environment);
            experiments.add(experiment);
            for (Experiment variant : experiment.getVariants()) {
                variants.add(variant);
                // Every variant goes into the list, but a repeated id keeps only the last variant
                // in the map, so lookup returns that one.
                variantsById.put(variant.getId(), variant);
            }
        }
        array = optArray(json, "variantGroups");
        for (int i = 0; i < array.length(); i++) {
            variantGroups.add(VariantGroup.fromJson(array.getJSONObject(i), environment));
        }
    }

    private static JSONArray optArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        // An absent or non-array section reads as an empty array, so its loop adds nothing.
        return array != null ? array : new JSONArray();
    }

    public static ConfigEvent fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        return new ConfigEvent(json, environment);
    }

    // Reads metadata that must be of format 4.
    public static ConfigEvent parse(JSONObject json, SdkEnvironment environment) throws JSONException, ApptimizeException {
        MetaData metaData = MetaData.parse(json, environment);
        if (!(metaData instanceof ConfigEvent)) {
            // Any other format the generic parser recognises is refused with this error rather
            // than returned.
            throw new ApptimizeException("Metadata is not of format 4");
        }
        return (ConfigEvent) metaData;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // Re-parses the stored text, so callers get a deep copy and can't change the kept JSON.
        return new JSONObject(json.toString());
    }

    @Override
    public int getType() {
        // The type reported is the sequence number read from the JSON.
        return sequence;
    }

    @Override
    public List<String> getNames() {
        return Collections.unmodifiableList(urls);
    }

    @Override
    public List<RuleGroup> getConditions() {
        return Collections.unmodifiableList(ruleGroups);
    }

    // The global restrictions.
    public List<Condition> getRestrictions() {
        return Collections.unmodifiableList(restrictions);
    }

    // The feature flags.
    public List<BooleanCondition> getFlags() {
        return Collections.unmodifiableList(flags);
    }

    // The override rules: a rule that holds adds its rule group.
    public List<Rule> getOverrides() {
        return Collections.unmodifiableList(overrides);
    }

    public List<Experiment> getAllExperiments() {
        return Collections.unmodifiableList(variants);
    }

    /**
     * Same list as getAllExperiments: every variant of every experiment, in experiment order.
     */
    public List<Experiment> getExperiments() {
        return getAllExperiments();
    }

    public Experiment findExperiment(long id) {
        return variantsById.get(id);
    }

    public Experiment getExperiment(Long id) {
        // findExperiment boxes its long to the same key; both return null for an unknown id.
        return variantsById.get(id);
    }

    public List<VariantGroup> getVariantGroups() {
        return Collections.unmodifiableList(variantGroups);
    }

    // Shows the visitor each experiment and feature flag; true when it turned one down.
    public boolean accept(NodeVisitor visitor) {
        boolean rejected = false;
        for (ExperimentDefinition experiment : experiments) {
            // |= does not short-circuit, so every experiment and flag is visited even after one is
            // turned down.
            rejected |= !experiment.accept(visitor);
        }
        for (BooleanCondition flag : flags) {
            rejected |= !flag.accept(visitor);
        }
        return rejected;
    }

    // A query also sees the winner and instant-update groups.
    public boolean query(QueryRunner runner) {
        // Groups are visited before the experiments and flags, and the result is accept's.
        runner.visitGroups(variantGroups);
        return accept(runner);
    }
}
