package com.apptimize;

// Holds the config values the last evaluation built, for the targeting context.
public class ResultCallback {
    private volatile ConfigSnapshot2 result = ConfigSnapshot2.DEFAULT;

    public void setResult(ConfigSnapshot2 result) {
        this.result = result;
    }

    public ConfigSnapshot2 getResult() {
        return result;
    }
}
