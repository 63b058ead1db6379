/*
 * Mutable record pairing a key and a label with a count and an ordering number, all in public
 * fields.
 */
package com.apptimize;

class EventRecord {
    public int count;
    public String key;
    public String label;
    public int order;

    public EventRecord(String key, int count, String label, int order) {
        this.key = key;
        this.count = count;
        this.label = label;
        this.order = order;
    }
}
