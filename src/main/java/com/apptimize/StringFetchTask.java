/*
 * Both constructor arguments are dropped and run does nothing, so scheduling this task has no
 * effect.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Nothing in the code names the string its fetchers ask for, so it leaves the box as it is.
final class StringFetchTask extends BaseTask {
    StringFetchTask(KeyedValue<String> owner, AtomicReference<String> box) {
    }

    @Override
    public void run() {
    }
}
