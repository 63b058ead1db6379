/*
 * A string map that starts with three entries, each keyed from a static table built at class load
 * and given the value returned by ReflectUtils.getDefaultValue().
 */
package com.apptimize;

import java.util.HashMap;

final class DefaultParams extends HashMap<String, String> {

    DefaultParams() {
        put(keys[0], ReflectUtils.getDefaultValue());
        put(keys[1], ReflectUtils.getDefaultValue());
        put(keys[2], ReflectUtils.getDefaultValue());
    }

    // XOR-decoded key table
    private static final String[] keys; static {
        String[] allKeys = {"", "", ""};

        char[] charArray;
        char[] key1 = {0x3B, 0x46, 0x6C, 0x74, 0x2B};
        // Each table entry is XORed character by character with key1, cycling through its five
        // values, and then interned.
        for (int nth = 0; nth < allKeys.length; nth += 1) {
            charArray = allKeys[nth].toCharArray();
            for (int kth = 0, limit = charArray.length - 1; kth <= limit; kth += 1) {
                char xorValue = key1[kth % 5];
                charArray[kth] = (char) (charArray[kth] ^ xorValue);
            }

            allKeys[nth] = new String(charArray).intern();
        }
        keys = allKeys;
    }
}
