/*
 * Holds one parsed definition: a rule list, event and attribute dependencies, a list of
 * experiments, a list of feature definitions and an optional client config. fromJson builds it
 * from a JSONObject, reading each part under a key taken from the static string table, and toJson
 * writes it back, leaving out empty lists and a null config. As an ExpressionNode it passes itself
 * to a visitor and exposes its experiments followed by its features as children. Event and
 * attribute queries are delegated to the two dependency holders.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentDefinition implements Identifiable, ExpressionNode
{
    private static final String[] strings;
    
    private final RuleList rules;
    private final EventDependencies settings;
    private final AttributeDependencies metadata;
    private final List<Experiment> variants;
    private final List<FeatureDefinition> features;
    private final ClientConfig config;
    
    static {
        // Decode the XOR-obfuscated JSON keys
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        final int[] key = { 22, 7, 120, 74, 26 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // The key position cycles every five characters; for example, character 7 is
                // combined with key[2], since 7 % 5 is 2.
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            // Interning makes each key the same instance as any equal string literal.
            strings[n] = new String(chars).intern();
        }
    }
    
    private ExperimentDefinition(final RuleList rules, final EventDependencies settings, final AttributeDependencies metadata, final List<Experiment> variants, final List<FeatureDefinition> features, final ClientConfig config) {
        this.rules = rules;
        this.settings = settings;
        this.metadata = metadata;
        this.variants = variants;
        this.features = features;
        this.config = config;
    }
    
    public static ExperimentDefinition fromJson(final JSONObject jsonObject, final SdkEnvironment environment) throws JSONException {
        final int mode = Flags.mode;
        // When the rules array is absent the definition still gets an empty RuleList, never null,
        // so toJson can call getRules() without a null check.
        final RuleList empty = RuleList.createEmpty();
        final JSONArray rulesArray = jsonObject.optJSONArray(ExperimentDefinition.strings[1]);
        RuleList ruleList = empty;
        if (rulesArray != null) {
            ruleList = RuleList.fromJson(rulesArray);
        }
        // Both dependency holders read their own fields from the same top-level object rather than
        // from a nested one.
        final EventDependencies store = EventDependencies.fromJson(jsonObject, environment);
        final AttributeDependencies options = AttributeDependencies.fromJson(jsonObject, environment);
        final ArrayList<Experiment> variantList = new ArrayList<Experiment>();
        final JSONArray variantsArray = jsonObject.optJSONArray(ExperimentDefinition.strings[0]);
        if (variantsArray != null) {
            int i = 0;
            do {
                if (i == variantsArray.length()) {
                    break;
                }
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole parse.
                variantList.add(Experiment.fromJson(variantsArray.getJSONObject(i), environment));
                ++i;
            } while (mode == 0);
        }
        final ArrayList<FeatureDefinition> featureList = new ArrayList<FeatureDefinition>();
        final JSONArray featuresArray = jsonObject.optJSONArray(ExperimentDefinition.strings[3]);
        if (featuresArray != null) {
            int j = 0;
            do {
                if (j == featuresArray.length()) {
                    break;
                }
                featureList.add(FeatureDefinition.fromJson(featuresArray.getJSONObject(j), environment));
                ++j;
            } while (mode == 0);
        }
        // The config stays null when its key is missing; toJson then skips it and getConfig
        // returns null.
        ClientConfig configSnapshot = null;
        final JSONObject configObject = jsonObject.optJSONObject(ExperimentDefinition.strings[2]);
        if (configObject != null) {
            configSnapshot = ClientConfig.fromJson(configObject);
        }
        return new ExperimentDefinition(ruleList, store, options, variantList, featureList, configSnapshot);
    }
    
    public JSONObject toJson() throws JSONException {
        final int mode = Flags.mode;
        final JSONObject jsonObject = new JSONObject();
        // Empty rule, experiment and feature lists are left out of the output instead of being
        // written as empty arrays.
        if (!this.rules.getRules().isEmpty()) {
            jsonObject.put(ExperimentDefinition.strings[6], this.rules.toJson());
        }
        // The dependency holders put their entries straight into this top-level object.
        this.settings.writeTo(jsonObject);
        this.metadata.writeTo(jsonObject);
        if (!this.variants.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            final Iterator<Experiment> iterator = this.variants.iterator();
            while (iterator.hasNext()) {
                jsonArray.put(iterator.next().toJson());
                if (mode != 0) {
                    break;
                }
            }
            jsonObject.put(ExperimentDefinition.strings[7], jsonArray);
        }
        if (!this.features.isEmpty()) {
            final JSONArray featureArray = new JSONArray();
            final Iterator<FeatureDefinition> featureIterator = this.features.iterator();
            while (featureIterator.hasNext()) {
                featureArray.put(featureIterator.next().toJson());
                if (mode != 0) {
                    break;
                }
            }
            jsonObject.put(ExperimentDefinition.strings[4], featureArray);
        }
        if (this.config != null) {
            jsonObject.put(ExperimentDefinition.strings[5], this.config.toJson());
        }
        return jsonObject;
    }
    
    @Override
    public List<Dependency> getEvents() {
        return this.settings.getEvents();
    }
    
    @Override
    public List<Dependency> getAttributes() {
        return this.metadata.getAttributes();
    }
    
    public RuleList getRules() {
        return this.rules;
    }
    
    /**
     * Returns the internal list itself, so a caller's changes affect this definition.
     */
    public List<Experiment> getVariants() {
        return this.variants;
    }
    
    public List<FeatureDefinition> getFeatures() {
        return this.features;
    }
    
    public ClientConfig getConfig() {
        return this.config;
    }
    
    @Override
    public boolean accept(final NodeVisitor visitor) {
        return visitor.visit(this);
    }
    
    @Override
    public List<ExpressionNode> getChildren() {
        // Experiments come first, then features; only the new wrapper list is unmodifiable, not
        // the field lists it was filled from.
        final ArrayList<ExpressionNode> list = new ArrayList<ExpressionNode>();
        list.addAll(this.getVariants());
        list.addAll(this.getFeatures());
        return Collections.unmodifiableList(list);
    }
}
