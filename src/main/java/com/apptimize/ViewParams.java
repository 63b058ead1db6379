/*
 * A map that records a view's class name, as resolved by ReflectUtils.resolveClassName, and can
 * add an integer under a key the caller supplies; the constructor arguments are also kept as
 * fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewParams extends HashMap<String, Object> {
    final String extraKey;
    final Class viewClass;
    final Integer extraValue;

    ViewParams(Class viewClass, Integer extraValue, final String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        put(viewClassKey, ReflectUtils.resolveClassName(viewClass.getName()));
        // A null extraValue adds no entry under extraKey, so only the class-name entry is put.
        if (extraValue != null) {
            put(extraKey, extraValue);
        }
    }

    // XOR-decoded key
    private static final String viewClassKey; static {
        char[] charArray = "".toCharArray();
        char[] key2 = {0x38, 0x5A, 0x5E, 0x69, 0x3E};
        for (int kth = 0, limit = charArray.length - 1; kth <= limit; kth += 1) {
            char xorValue = key2[kth % 5];
            charArray[kth] = (char) (charArray[kth] ^ xorValue);
        }
        viewClassKey = new String(charArray).intern();
    }
}
