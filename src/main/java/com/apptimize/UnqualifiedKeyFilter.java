package com.apptimize;

import java.util.Map;

/**
 * Matches entries whose key yields no unqualified key.
 */
final class UnqualifiedKeyFilter implements EntryFilter {

    @Override
    public boolean isUnqualified(Map.Entry<String, Object> object) {
        return AttributeKey.PARTICIPATION.getUnqualifiedKey(object.getKey()) == null;
    }
}
