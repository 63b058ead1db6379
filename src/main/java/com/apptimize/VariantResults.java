/*
 * Pairs an experiment with its result counts, and both are required. Instances are made three
 * ways: with fresh default counts, by moving pending counts onto an Experiment with the same id,
 * or from JSON. toJson writes the pair back using keys from the STRINGS table. commit tells the
 * counts whether the experiment's flags are all BasicFlags.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantResults {
    public final Experiment experiment;
    public final ResultCounts counts;
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key
        char[] key = {9, 33, 4, 14, 95};
        String[] encoded = {"", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    public VariantResults(Experiment experiment, ResultCounts counts) {
        this.experiment = experiment;
        this.counts = counts;
        // The check runs after both fields are assigned, but the throw means no object with a null
        // field is ever returned. The exception carries no message.
        if (this.experiment == null || this.counts == null) {
            throw new NullPointerException();
        }
    }

    public static VariantResults create(Experiment experiment) {
        return new VariantResults(experiment, ResultCounts.createDefault());
    }

    public static VariantResults copyWith(Experiment experiment, VariantResults pending) {
        // The pending counts object itself goes into the new result, so the old and new results
        // share one counts instance.
        if (experiment.getId() != pending.experiment.getId()) {
            throw new IllegalStateException(STRINGS[2]);
        } else {
            return new VariantResults(experiment, pending.counts);
        }
    }

    public static VariantResults fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        // Counts are parsed before the experiment, so malformed counts throw before
        // Experiment.fromJson runs.
        ResultCounts counts = ResultCounts.fromJson(json.getJSONObject(STRINGS[1]));
        Experiment experiment = Experiment.fromJson(json.getJSONObject(STRINGS[0]), environment);
        return new VariantResults(experiment, counts);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(STRINGS[3], this.experiment.toJson());
        result.put(STRINGS[4], this.counts.toJson());
        return result;
    }

    void commit() {
        // breakFlag is read once. When it is non-zero, the loop stops after the first flag, so
        // allBasic reflects only that flag.
        int bottomByte = Constants.breakFlag;
        boolean allBasic = true;
        Iterator iterator = this.experiment.getFlags().iterator();

        while(iterator.hasNext()) {
            Flags override = (Flags)iterator.next();
            if (!(override instanceof BasicFlags)) {
                allBasic = false;
            }

            if (bottomByte != 0) {
                break;
            }
        }

        // With breakFlag 0, exactly one of onAllBasic or onMixed is called. With a non-zero
        // breakFlag and a basic first flag, both are called, onAllBasic first. An experiment with
        // no flags counts as all basic.
        if (allBasic) {
            this.counts.onAllBasic();
            if (bottomByte == 0) {
                return;
            }
        }
        this.counts.onMixed();

    }
}
