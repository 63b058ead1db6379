/*
 * Base for senders whose send may throw IOException; the settable Callback takes a failure either
 * as a code and reason or as an exception.
 */
package com.apptimize;

import java.io.IOException;

abstract class RequestSender {
    static final String TAG = RequestSender.class.getSimpleName();

    Callback callback;

    abstract void send() throws IOException;

    interface Callback {
        void onFailure(int code, String reason);

        void onError(Exception e);
    }
}
