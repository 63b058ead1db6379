/*
 * Attribute, value and event are fixed at construction; describe and toString both render
 * attribute=value, e.g. "alpha=0.5", leaving the event out.
 */
package com.apptimize;

// A change of one property of the views at a path; event is the participation id sent when it is applied.
public class AttributeChange implements Entry {
    private final String attribute;
    private final Object value;
    private final Long event;

    public AttributeChange(String attribute, Object value, Long event) {
        this.attribute = attribute;
        this.value = value;
        this.event = event;
    }

    public String getAttribute() {
        return attribute;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A null event is kept as given.
     */
    public Long getEvent() {
        return event;
    }

    @Override
    public String describe() {
        return attribute + "=" + value;
    }

    @Override
    public String toString() {
        return describe();
    }
}
