package com.apptimize;

public class SimpleListener implements EventTarget {
    public SimpleListener() {
    }

    @Override
    public void onBefore(Filter to, Counter callback) {
        callback.run();
    }

    @Override
    public void onAfter(Filter to, Counter callback) {
        callback.run();
    }
}
