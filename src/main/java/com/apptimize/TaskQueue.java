/*
 * Every node shares the same list and holds only an index, so rest() creates one small object and
 * never copies the list; changes to the list show through every node.
 */
package com.apptimize;

import java.util.List;

// An immutable chain over a list: first() is the head, rest() the chain after it (null past the last).
class TaskQueue<T> {
    static boolean breakLoops;

    private final List<T> items;
    private final int index;

    private TaskQueue(List<T> items, int index) {
        this.items = items;
        this.index = index;
    }

    static <T> TaskQueue<T> of(List<T> items) {
        // A null or empty list gives null, never an empty queue. For example, [a, b] gives a queue
        // whose rest() holds b and whose rest().rest() is null.
        return items == null || items.isEmpty() ? null : new TaskQueue<T>(items, 0);
    }

    T first() {
        return items.get(index);
    }

    TaskQueue<T> rest() {
        return index + 1 < items.size() ? new TaskQueue<T>(items, index + 1) : null;
    }
}
