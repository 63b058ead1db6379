/*
 * A JSON object made from a config; the constructor adds nothing, so it starts empty.
 */
package com.apptimize;

import org.json.JSONObject;

class ExperimentConfigJson extends JSONObject {
    ExperimentConfigJson(ExperimentConfig config) {
    }
}
