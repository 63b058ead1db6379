/*
 * Value key made of a class, an index-part name and an optional index, with equals and hashCode
 * kept consistent.
 */
package com.apptimize;

// The key of ReflectionCache: a view class, the name of its index part and the index.
final class ViewKey {
    private final Class viewClass;
    private final String indexKey;
    private final Integer index;

    ViewKey(Class viewClass, String indexKey, Integer index) {
        this.viewClass = viewClass;
        this.indexKey = indexKey;
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ViewKey)) {
            return false;
        }
        final ViewKey key = (ViewKey) other;
        // Classes are compared by identity. indexKey must be non-null here and in hashCode, while
        // a null index equals only another null index.
        return viewClass == key.viewClass && indexKey.equals(key.indexKey)
                && (index == null ? key.index == null : index.equals(key.index));
    }

    @Override
    public int hashCode() {
        // Mixes the three parts with the multiplier 31, using 0 for a null index, so keys that are
        // equal get equal hashes.
        return (viewClass.hashCode() * 31 + indexKey.hashCode()) * 31 + (index == null ? 0 : index.hashCode());
    }
}
