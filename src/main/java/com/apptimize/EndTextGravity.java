/*
 * Passes its property name and Gravity.END to TextGravity, adding no behaviour.
 */
package com.apptimize;

import android.view.Gravity;

// The bits of the text gravity that Gravity.END covers.
class EndTextGravity extends TextGravity {
    EndTextGravity() {
        super("textGravityEnd", Gravity.END);
    }
}
