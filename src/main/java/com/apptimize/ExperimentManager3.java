package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class ExperimentManager3 {
    static void access$600(ExperimentManager3 manager, Object source, String name, String value) {
    }

    static void access$700(ExperimentManager3 manager, Object source, String name) {
    }

    static void access$900(ExperimentManager3 manager, Object source, List<Constants> entries) {
    }

    static void access$1000(ExperimentManager3 manager, Object source, List<JSONObject> entries) {
    }
}
