package com.apptimize;

// The metadata step of the result callback; the callback needs nothing done before evaluation.
class ContextProvider implements EventTarget {
    final ResultCallback resultCallback;

    ContextProvider(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void prepare(MetaData metaData, Counter callback) {
        callback.run();
    }

    @Override
    public void process(MetaData metaData, Counter callback) {
        callback.run();
    }
}
