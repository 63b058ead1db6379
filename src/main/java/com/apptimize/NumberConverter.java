/*
 * Converts between Number and Integer: convert truncates through intValue, so 3.9 becomes 3, and
 * convertBack returns the Integer unchanged as a Number. A null input to convert throws
 * NullPointerException.
 */
package com.apptimize;

public class NumberConverter implements Converter<Number, Integer> {
    public NumberConverter() {
    }

    @Override
    public Number convertBack(Integer number) {
        return number;
    }

    @Override
    public Integer convert(Number number) {
        return number.intValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
