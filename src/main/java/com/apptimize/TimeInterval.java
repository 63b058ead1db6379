/*
 * Records a start and end time in milliseconds along with the IntervalTracker that owns it, and
 * can write the two times as JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimeInterval {
    final IntervalTracker owner;
    long startMillis;
    long endMillis;

    TimeInterval(IntervalTracker owner, long startMillis, long endMillis) {
        this.owner = owner;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    long getStart() {
        return startMillis;
    }

    long getEnd() {
        return endMillis;
    }

    /**
     * Only the two times go out, under start and end; the owner is not included.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("start", startMillis);
        json.put("end", endMillis);
        return json;
    }
}
