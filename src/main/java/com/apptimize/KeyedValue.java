/*
 * Base for Fetchable values whose key comes from DebugLog.keyFor(this), called during construction
 * before subclass fields are set.
 */
package com.apptimize;

public abstract class KeyedValue<E> implements Fetchable<E> {

    private String key;

    public static boolean enabled;

    public String getKey() {
        return key;
    }

    public KeyedValue() {
        this.key = DebugLog.keyFor(this);
    }
}
