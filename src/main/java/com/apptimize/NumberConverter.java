package com.apptimize;

public class NumberConverter implements TypeConverter<Number, Integer> {
    public NumberConverter() {
    }

    @Override
    public Number wrap(Integer number) {
        return number;
    }

    @Override
    public Integer unwrap(Number number) {
        return number.intValue();
    }

    @Override
    public Class<Number> getNumberType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerType() {
        return Integer.class;
    }
}
