package com.apptimize;

public class SimpleListener implements EventTarget {
    public SimpleListener() {
    }

    @Override
    public void prepare(MetaData to, Counter callback) {
        callback.run();
    }

    @Override
    public void process(MetaData to, Counter callback) {
        callback.run();
    }
}
