/*
 * Identifiable source of variant and experiment JSON arrays per ExperimentContext, with a
 * last-update value.
 */
package com.apptimize;

import org.json.JSONArray;

public interface ExperimentSource extends Identifiable{
    Long getLastUpdate();

    JSONArray getVariants(ExperimentContext experimentContext);

    JSONArray getExperiments(ExperimentContext experimentContext);
}
