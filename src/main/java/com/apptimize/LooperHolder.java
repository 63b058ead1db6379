/*
 * getInstance lazily creates one shared holder under the class lock, while create always builds a
 * new holder with its own started thread. getLooper blocks until that thread's Looper is ready.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

// Owns a started HandlerThread whose Looper runs message handlers off the main thread.
class LooperHolder {
    private static LooperHolder instance;

    private final HandlerThread thread;

    private LooperHolder() {
        thread = new HandlerThread(LooperHolder.class.getSimpleName());
        thread.start();
    }

    static LooperHolder create() {
        return new LooperHolder();
    }

    static synchronized LooperHolder getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
