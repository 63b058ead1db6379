/*
 * volatile, so a reader on any thread sees the latest set config; before any set it reads DEFAULT.
 */
package com.apptimize;

// Holds the config values the last evaluation built, for the targeting context.
public class ClientConfigHolder {
    private volatile ClientConfig result = ClientConfig.DEFAULT;

    public void setResult(ClientConfig result) {
        this.result = result;
    }

    public ClientConfig getResult() {
        return result;
    }
}
