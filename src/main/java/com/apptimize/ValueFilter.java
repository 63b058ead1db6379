/*
 * Filter carrying a list of Version values copied from its builder. writeFields emits the whole
 * list as one value produced by Version.serialize.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ValueFilter extends Constants
{
    private final List<Version> values;

    public static ValueFilterBuilder<?> create() {
        return new DefaultValueFilterBuilder(RequestConfig.valueFilter);
    }

    protected ValueFilter(final ValueFilterBuilder<?> builder) {
        super(builder);
        // A new list copy keeps the filter unaffected by later changes to the builder's list.
        this.values = new ArrayList<Version>(builder.values);
    }

    @Override
    protected void writeFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", Version.serialize(this.values));
    }
}
