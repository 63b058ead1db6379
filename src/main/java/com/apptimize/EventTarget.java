/*
 * Two stages with one shape, prepare and process, so a step can finish at once or later and
 * continue its caller through the callback either way.
 */
package com.apptimize;

// A step that new or re-applied metadata passes through; it runs the callback when done.
public interface EventTarget {
    void prepare(MetaData metaData, BaseTask callback);

    void process(MetaData metaData, BaseTask callback);
}
