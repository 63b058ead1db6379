package com.apptimize;

/**
 * Passes its PlainBuilder to the Constants constructor and adds nothing.
 */
class PlainResult extends Constants {
    PlainResult(PlainBuilder<?> builder) {
        super(builder);
    }
}
