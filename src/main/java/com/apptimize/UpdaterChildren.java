/*
 * advance handles one path element per level. It finds or creates the child for versions[index]
 * and hands on to that child with index + 1, so a path of versions builds a chain of nodes.
 * tryUpdate asks every child and reports whether any of them updated.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The children of a RecursiveUpdater node, by path element.
class UpdaterChildren {
    static boolean flag;

    private final Map<Version, RecursiveUpdater> children = new HashMap<Version, RecursiveUpdater>();

    static UpdaterChildren create() {
        return new UpdaterChildren();
    }

    /**
     * index must be a valid position in versions, or get throws IndexOutOfBoundsException.
     */
    void advance(List<Version> versions, List<Entry> entries, int index, int version) {
        final Version key = versions.get(index);
        RecursiveUpdater child = children.get(key);
        // Children are created on first use, so paths that share a first element, such as [v1, v2]
        // and [v1, v3], share the v1 child.
        if (child == null) {
            child = new RecursiveUpdater(key);
            children.put(key, child);
        }
        child.advance(versions, entries, index + 1, version);
    }

    boolean tryUpdate(int version) {
        boolean updated = false;
        for (RecursiveUpdater child : children.values()) {
            // Uses |= rather than || so every child is still tried after one of them reports an
            // update.
            updated |= child.tryUpdate(version);
        }
        return updated;
    }

    RecursiveUpdater get(Version key) {
        return children.get(key);
    }
}
