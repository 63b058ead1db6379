/*
 * When run, stores in the box whether the owner's named flag is set in its options, overwriting
 * any earlier value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanFetchTask extends BaseTask {
    final OptionFlagFetcher owner;
    final AtomicBoolean box;

    BooleanFetchTask(OptionFlagFetcher owner, AtomicBoolean box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void run() {
        box.set(owner.options.isFlagSet(owner.name));
    }
}
