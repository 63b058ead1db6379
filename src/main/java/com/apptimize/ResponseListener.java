/*
 * Callbacks for a request's progress: start, cancellation and a query for it, completion, single
 * responses paired with their builder, batch responses with JSON records and the connection, and
 * text messages.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

interface ResponseListener {
    public void onStart();
    public void onCancel();
    public boolean isCancelled();
    public void onComplete();
    public void onResponse(RequestBuilder<?, ?> req, ResponseRecord resp);
    public void onBatchResponse(List<JSONObject> temporaryFileRecords, HttpURLConnection conn);
    public void onMessage(String s);
}
