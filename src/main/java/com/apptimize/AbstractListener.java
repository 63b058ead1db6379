package com.apptimize;

public abstract class AbstractListener {
    protected final Object source;

    protected AbstractListener(ExperimentManager3 source) {
        this.source = source;
    }
}
