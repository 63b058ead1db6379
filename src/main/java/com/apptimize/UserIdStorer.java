/*
 * Acts as a PreferencesEditor callback that writes one user id into SharedPreferences under a key
 * computed once when the class loads.
 */
package com.apptimize;

import android.content.SharedPreferences;

final class UserIdStorer implements PreferencesEditor {
    final String userId;

    private static final String userIdKey = decode("");

    UserIdStorer(String userId) {
        this.userId = userId;
    }

    @Override
    public void edit(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Only stages the value on the editor passed in; committing or applying the edit is left
        // to the code that supplies the editor.
        editor.putString(userIdKey, userId);
    }

    // Reverses the XOR masking applied to stored string literals.
    private static String decode(String masked) {
        // Each character is XORed with one of this class's five fixed values, picked by index
        // modulo five; the interned result becomes the preference key.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
