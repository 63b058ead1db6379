/*
 * Its key is textGravityStart; all behaviour comes from TextGravity.
 */
package com.apptimize;

import android.view.Gravity;

// The bits of the text gravity that Gravity.START covers.
class StartTextGravity extends TextGravity {
    StartTextGravity() {
        super("textGravityStart", Gravity.START);
    }
}
