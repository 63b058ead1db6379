package com.apptimize;

public class ValueHolder {
    private Object value;

    private ValueHolder(Object value2) {
        this.value = value2;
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
