/*
 * A callback that receives the EventHub when notified and may throw JSONException while handling
 * it.
 */
package com.apptimize;

import org.json.JSONException;

interface HubListener {
    void onEvent(EventHub hub) throws JSONException;
}
