/*
 * Puts one long under a fixed key into the editor it is handed; edit never commits, so applying
 * the change is up to whoever owns the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutLongEditor implements PreferencesEditor {
    final String key;
    final long value;

    PutLongEditor(PreferenceStore store, String key, long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
