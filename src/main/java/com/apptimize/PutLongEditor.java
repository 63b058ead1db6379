package com.apptimize;

import android.content.SharedPreferences;

class PutLongEditor implements PreferencesEditor {
    final PreferenceStore store;
    final String key;
    final long value;

    PutLongEditor(PreferenceStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
