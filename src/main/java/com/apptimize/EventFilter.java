/*
 * Holds an event filter built from an EventFilterBuilder: a count, a set of ids and a list of time
 * intervals, written into a JSON object when the Constants base asks for its fields. The
 * constructor copies the builder's ids and intervals, so later changes to the builder do not reach
 * the filter. writeFields always puts the count and the ids, and adds the interval array, under a
 * key built once in the static initializer, only when at least one interval has both ends set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventFilter extends Constants
{
    private final int count;
    private final Set<Long> ids;
    private final List<TimeInterval> items;
    private static final String itemKey;

    /**
     * Returns a builder preset with RequestConfig.eventFilter as its request configuration.
     */
    public static EventFilterBuilder<?> create() {
        return new DefaultEventFilterBuilder(RequestConfig.eventFilter);
    }

    protected EventFilter(final EventFilterBuilder<?> builder) {
        super(builder);
        this.count = builder.count;
        // Copying into a HashSet drops duplicate ids and detaches the filter from the builder's
        // collection before it is made read-only.
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(builder.ids));
        this.items = new ArrayList<TimeInterval>(builder.items);
    }

    @Override
    protected void writeFields(final JSONObject jsonObject) throws JSONException {
        final int flag = Constants.guardFlag;
        jsonObject.put("", this.count);
        jsonObject.put("", new JSONArray(this.ids));
        final JSONArray jsonArray = new JSONArray();
        for (final TimeInterval record : this.items) {
            // -1 marks an unset start or end, so an interval missing either end is left out of the
            // output.
            if (record.getStart() != -1L && record.getEnd() != -1L) {
                jsonArray.put(record.toJson());
            }
            if (flag != 0) {
                break;
            }
        }
        if (jsonArray.length() > 0) {
            jsonObject.put(EventFilter.itemKey, jsonArray);
        }
    }

    static {
        // Decodes the obfuscated key.
        final char[] chars = "".toCharArray();
        // Each char is XORed with a mask that cycles through five values by position; for example
        // position 7 gives 7 % 5 = 2, so mask 72, and position 5 reuses the mask of position 0.
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        itemKey = new String(chars).intern();
    }
}
