/*
 * Event subclass that carries a String value. writeFields puts the value into the event's JSON
 * under the second entry of the static keys table, and getTypeName reports the first entry. Both
 * entries come from decode when the class loads; its five-key cycle differs from the one in
 * NumberEvent.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringEvent extends Event {
    private final String stringValue;

    /**
     * Built once at class initialisation. Index 0 is the type name and index 1 is the field key,
     * the reverse order of NumberEvent.
     */
    private static final String[] keys = new String[] {decode(""), decode("")};

    public String getValue() {
        return stringValue;
    }

    public StringEvent(long serverTimestamp, double clientOffset, String stringValue) {
        super(serverTimestamp, clientOffset);
        this.stringValue = stringValue;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put(keys[1], stringValue);
    }

    @Override
    protected String getTypeName() {
        return keys[0];
    }

    // XORs each character with a key chosen by its position
    private static String decode(String s)
    {
        char[] ac = s.toCharArray();

        for (int i = 0; i < ac.length; i++)
        {
            int key;
            // The key for character i depends only on i mod 5. Because XOR is its own inverse,
            // applying decode twice restores the input.
            switch (i % 5)
            {
                case 0:
                    key = 70;
                    break;

                case 1:
                    key = 54;
                    break;

                case 2:
                    key = 45;
                    break;

                case 3:
                    key = 33;
                    break;

                default:
                    key = 48;
                    break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        // Interned, so equal decoded strings are a single shared object.
        return new String(ac).intern();
    }

}
