/*
 * Reads one string from the store's preferences for the context into the shared AtomicReference;
 * when the key is absent the default, which may be null, is published.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ReadStringTask extends BaseTask {
    final PreferenceStore store;
    final AtomicReference<String> result;
    final Context context;
    final String key;
    final String defaultValue;

    ReadStringTask(PreferenceStore store, AtomicReference<String> result, Context context, String key, String defaultValue) {
        this.store = store;
        this.result = result;
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        result.set(store.getPrefs(context).getString(key, defaultValue));
    }
}
