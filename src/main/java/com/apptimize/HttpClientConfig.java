/*
 * An empty package-private class that holds no state and defines no behavior.
 */
package com.apptimize;

class HttpClientConfig {
}
