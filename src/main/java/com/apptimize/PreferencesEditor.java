/*
 * A callback given both the preferences and their open editor, so that it can apply changes.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PreferencesEditor {
    void edit(SharedPreferences preferences, SharedPreferences.Editor editor);
}
