/*
 * Reads and writes a chosen group of bits within a TextView's gravity as a named view property.
 * Values pass through a NumberConverter in both directions. setGravityBits changes only the bits
 * in the mask and leaves all others intact. START and END are shared instances of subclasses.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class TextGravity implements ViewProperty<Integer, TextView, Number> {

    private final String name;
    private final int bits;
    private final NumberConverter converter = new NumberConverter();

    TextGravity(String name, int bits) {
        this.name = name;
        this.bits = bits;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<TextView> getViewType() {
        return TextView.class;
    }

    /**
     * Only the masked bits are returned. Other gravity bits set on the view are dropped before
     * conversion.
     */
    @Override
    public Number getValue(TextView view) {
        return converter.convertBack(view.getGravity() & bits);
    }

    @Override
    public void setValue(TextView view, Number value) {
        setGravityBits(view, converter.convert(value), bits);
    }

    /**
     * For example, current gravity 0x33 with mask 0x07 and requested gravity 0x0D clears to 0x30
     * and keeps 0x05 of the request, which gives 0x35.
     */
    static void setGravityBits(TextView view, int gravity, int specifiedBits) {
        int current = view.getGravity();
        int zeroCurrentBits = current & ~specifiedBits;
        int onlyValidBits = gravity & specifiedBits;
        int result = zeroCurrentBits | onlyValidBits;

        view.setGravity(result);
    }

    public static final TextGravity START = new StartTextGravity();

    public static final TextGravity END = new EndTextGravity();

}
