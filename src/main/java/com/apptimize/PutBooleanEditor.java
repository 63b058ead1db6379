/*
 * Puts one boolean under a fixed key into the editor it is handed; edit never commits, so applying
 * the change is up to whoever owns the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutBooleanEditor implements PreferencesEditor {
    final String key;
    final boolean value;

    PutBooleanEditor(PreferenceStore store, String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
