/*
 * Wraps one value. equals and hashCode both delegate to that value, so two holders are equal
 * exactly when their values are equal.
 */
package com.apptimize;

public class ValueHolder {
    private Object value;

    /**
     * The constructor is private, so only code inside this class can create instances.
     */
    private ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object that) {
        return (that instanceof ValueHolder) && this.value.equals(((ValueHolder) that).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
