/*
 * Edit step for shared preferences that loads a stored GUID into the caller's AtomicReference.
 * When no GUID is stored, it generates a random UUID, places it in the reference and writes it to
 * the editor, so the caller reads the outcome from the reference it passed in.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class PreferencesGuidWriter implements PreferencesEditor
{
    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    final AtomicReference fakeGuid;

    PreferencesGuidWriter(AtomicReference fakeGuid)
    {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void edit(SharedPreferences sharedPreferences, SharedPreferences.Editor editor)
    {
        // getString returns the null default when the key is absent, and that null triggers
        // generation below.
        fakeGuid.set(sharedPreferences.getString(STRINGS[1], null));
        if (fakeGuid.get() == null) {
            fakeGuid.set(UUID.randomUUID().toString());
            // This write takes effect only once the caller commits or applies the editor.
            editor.putString(STRINGS[0], (String) fakeGuid.get());
        }
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The XOR keys 74, 53, 81, 33 and 36 cycle by index mod 5.
            switch (i % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
