/*
 * Returns a session for the given server URI, HTTP client settings and extra handshake headers.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

// Creates the dashboard's web socket sessions.
interface SocketSessionFactory {
    SocketSession create(URI serverUri, HttpClientConfig httpClient, List<Pair<String, String>> headers);
}
