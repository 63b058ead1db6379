package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Nothing in the code names the string its fetchers ask for, so it leaves the box as it is.
final class StringFetchTask extends Counter {
    final KeyedValue<String> owner;
    final AtomicReference<String> box;

    StringFetchTask(KeyedValue<String> owner, AtomicReference<String> box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void run() {
    }
}
