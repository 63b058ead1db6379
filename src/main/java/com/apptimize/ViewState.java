/*
 * Wraps an optional RecursiveUpdater node. A null node is the empty state: its lists are empty,
 * its version is null and each of its children is empty. getChanges and getEvents filter the
 * node's entries by type in their stored order, and resolve moves one path element down to a child
 * node.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// The changes and events that apply at one node of the view tree, read from the path trie of the changes.
public class ViewState {
    private final RecursiveUpdater node;

    public ViewState(RecursiveUpdater node) {
        this.node = node;
    }

    public static ViewState empty() {
        return new ViewState(null);
    }

    public boolean isEmpty() {
        return node == null;
    }

    public List<AttributeChange> getChanges() {
        // Builds a new list on each call, so callers may change it without affecting the node.
        final List<AttributeChange> changes = new ArrayList<AttributeChange>();
        if (node != null) {
            for (Entry entry : node.getEntries()) {
                if (entry instanceof AttributeChange) {
                    changes.add((AttributeChange) entry);
                }
            }
        }
        return changes;
    }

    public List<ViewEvent> getEvents() {
        final List<ViewEvent> events = new ArrayList<ViewEvent>();
        if (node != null) {
            for (Entry entry : node.getEntries()) {
                if (entry instanceof ViewEvent) {
                    events.add((ViewEvent) entry);
                }
            }
        }
        return events;
    }

    public Integer getVersion() {
        // Null stands for the empty state, so a caller can tell "no node" from any real version.
        return node == null ? null : node.getVersion();
    }

    // The state of the child at the given path element.
    public ViewState resolve(Version element, ViewValueSource source) {
        // Once a path leaves the trie, every deeper resolve also gives the empty state.
        if (node == null) {
            return empty();
        }
        final RecursiveUpdater child = node.getChild(element);
        return child == null ? empty() : new ViewState(child);
    }
}
