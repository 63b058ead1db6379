/*
 * Both hooks ignore the metadata and run the callback at once on the calling thread; the
 * constructor keeps nothing.
 */
package com.apptimize;

// The metadata step of the result callback; the callback needs nothing done before evaluation.
class ContextProvider implements EventTarget {
    ContextProvider(ClientConfigHolder configHolder) {
    }

    @Override
    public void prepare(MetaData metaData, BaseTask callback) {
        callback.run();
    }

    @Override
    public void process(MetaData metaData, BaseTask callback) {
        callback.run();
    }
}
