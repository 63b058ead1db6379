/*
 * The contract for carrying replicated calls to the service: binding, a direct and an asynchronous
 * report with a checksum, flush, close, stop, and a listener for the lock's answer.
 */
package com.apptimize;

abstract class EventSender {
    abstract int getPid();

    abstract void bind();

    abstract void reportEvent(String namespace, String name, long checksum, Object[] args);

    abstract void reportEventAsync(String namespace, String name, long checksum, Object[] args);

    abstract void setListener(EventSenderListener listener);

    abstract void sendFlush();

    abstract void sendClose();

    abstract void stop();
}
