/*
 * EventTarget that does no work of its own: prepare and process both run the callback at once on
 * the calling thread and ignore the metadata.
 */
package com.apptimize;

public class SimpleListener implements EventTarget {
    public SimpleListener() {
    }

    @Override
    public void prepare(MetaData to, BaseTask callback) {
        callback.run();
    }

    @Override
    public void process(MetaData to, BaseTask callback) {
        callback.run();
    }
}
