package com.apptimize;

/**
 * Passes its LabelledBuilder to the Constants constructor and adds nothing else.
 */
class LabelledResult extends Constants {
    LabelledResult(LabelledBuilder<?> builder) {
        super(builder);
    }
}
