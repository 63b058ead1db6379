package com.apptimize;

import android.widget.TextView;

public abstract class TextGravity implements ViewProperty<Integer, TextView> {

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
