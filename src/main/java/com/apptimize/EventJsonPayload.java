/*
 * Turns a KeyedBuilder into an event payload that writes its name, the event type's key and a
 * nested attributes object into JSON.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventJsonPayload extends Constants
{
    private final String eventName;
    private final EventData eventType;
    private final Map<String, Object> attributes;

    public static KeyedBuilder<?> createBuilder()
    {
        return new EventPayloadBuilder(RequestConfig.DEFAULT);
    }

    protected EventJsonPayload(KeyedBuilder<?> builder)
    {
        super(builder);
        this.eventName = builder.key;
        this.eventType = builder.eventType;
        // The params are copied before being wrapped, so later changes to the builder do not reach
        // the payload, and callers cannot modify the map.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(builder.params));
    }

    @Override
    protected void writeExtendedJson(JSONObject json) throws JSONException
    {
        // The base fields are written first, then the attributes as one nested object.
        writeBaseJson(json);
        json.put("", new JSONObject(attributes)); //NON-NLS
    }

    @Override
    protected void writeBaseJson(JSONObject json) throws JSONException
    {
        json.put("", eventName); //NON-NLS
        json.put("", eventType.getKey()); //NON-NLS
    }
}
