/*
 * Event subclass that carries a nullable Double. writeFields puts that value into the event's JSON
 * under the first entry of the static keys table, and getTypeName reports the second entry. Both
 * entries are built once, when the class loads, by passing string literals through decode.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberEvent extends Event {
    private final Double numberValue;

    /**
     * Each entry is computed once at class initialisation. Index 0 is the field key used by
     * writeFields and index 1 is the type name.
     */
    private static final String[] keys = new String[] {decode(""), decode("")};

    public NumberEvent(long serverTimestamp, double clientOffset, Double numberValue) {
        super(serverTimestamp, clientOffset);
        this.numberValue = numberValue;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put(keys[0], numberValue);
    }

    @Override
    protected String getTypeName() {
        return keys[1];
    }

    public Double getValue() {
        return numberValue;
    }


    // XORs each character with a key chosen by its position
    private static String decode(String s)
    {
        char[] ac = s.toCharArray();

        for (int i = 0; i < ac.length; i++)
        {
            int key;
            // The key repeats with period five, so characters i and i+5 get the same key. XOR with
            // a fixed key undoes itself, so running decode twice returns the input.
            switch (i % 5)
            {
                case 0:
                    key = 1;
                    break;

                case 1:
                    key = 125;
                    break;

                case 2:
                    key = 45;
                    break;

                case 3:
                    key = 101;
                    break;

                default:
                    key = 97;
                    break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        // intern returns the pooled canonical instance, so equal results share one String object.
        return new String(ac).intern();
    }


}
