/*
 * Puts one string under a fixed key into the editor it is handed; a null value makes putString
 * remove the key, and edit never commits.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutStringEditor implements PreferencesEditor {
    final String key;
    final String value;

    PutStringEditor(PreferenceStore store, String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void edit(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
