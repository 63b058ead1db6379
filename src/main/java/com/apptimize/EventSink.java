/*
 * Keeps one instance per process that holds the namespace dispatchers and, once started, a sender.
 * Calls recorded locally go out through the sender, while delivered messages and store-change
 * notices go through the handler. start must run before recording, or recordEvent and
 * recordRawEvent do nothing, and getHandler must run before deliverEvent or deliverEventAsync. The
 * synchronized methods share the instance lock, while the record and deliver methods read the
 * fields without it.
 */
package com.apptimize;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The replication hub of one process: the dispatchers by namespace, the sender that carries their
// calls to the service, and, in the process that hosts the service, the service's handler.
public class EventSink {
    static boolean flag;
    static boolean controlFlag;

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final EventSink instance = new EventSink();

    private final Map<String, EventDispatcher> dispatchers = new HashMap<String, EventDispatcher>();
    private EventRecorder recorder;
    private EventSender sender;
    private BaseMessageHandler handler;

    static EventSink getInstance() {
        return instance;
    }

    // Binds this process to the service, which registers it for changes made in other processes.
    synchronized void start(Context context, EventRecorder recorder) {
        // A second start is ignored, so the first recorder and sender stay.
        if (sender != null) {
            return;
        }
        this.recorder = recorder;
        // Uses the application context, which lives as long as the process.
        sender = new ServiceEventSender(this, context.getApplicationContext(), recorder);
        sender.bind();
    }

    // Tells every process to stop.
    synchronized void stop() {
        // Before start there is no sender, and stop does nothing.
        if (sender != null) {
            sender.stop();
        }
    }

    // The handler of the service, made in the process where the service is bound.
    synchronized BaseMessageHandler getHandler(Context context) {
        // Made once; later calls return the same handler whatever context they pass.
        if (handler == null) {
            // Gets the recorder given to start, which is null if start has not run yet.
            handler = new ProcessMessenger(this, context.getApplicationContext(), recorder);
        }
        return handler;
    }

    synchronized void register(String namespace, EventDispatcher dispatcher) {
        // A later registration for the same namespace replaces the earlier dispatcher.
        dispatchers.put(namespace, dispatcher);
    }

    synchronized EventDispatcher getDispatcher(String namespace) {
        return dispatchers.get(namespace);
    }

    synchronized List<EventDispatcher> getDispatchers() {
        // Returns a copy, so callers can iterate while others register.
        return new ArrayList<EventDispatcher>(dispatchers.values());
    }

    synchronized boolean isRecording() {
        // True once start has made a sender.
        return sender != null;
    }

    synchronized boolean isDirect() {
        // True only in the process that has made the service's handler.
        return handler != null;
    }

    /**
     * Needs getHandler to have run in this process; the message goes to handleUpdate.
     */
    void deliverEvent(Message message) {
        handler.handleUpdate(message);
    }

    void deliverEventAsync(Message message) {
        handler.broadcast(message);
    }

    void recordEvent(String namespace, String name, long checksum, Object[] args) {
        // Reads the field once into a local, so the null check and the call see the same sender
        // without taking the lock.
        EventSender sender = this.sender;
        if (sender != null) {
            sender.reportEvent(namespace, name, checksum, args);
        }
    }

    void recordRawEvent(String namespace, String name, long checksum, Object[] args) {
        EventSender sender = this.sender;
        if (sender != null) {
            sender.reportEventAsync(namespace, name, checksum, args);
        }
    }

    // A store was written: the service tells the other processes to reload it.
    void recordTimestamp(String namespace, long checksum) {
        // Reads the handler once, as recordEvent does with the sender; without a handler the
        // notice is dropped.
        BaseMessageHandler handler = this.handler;
        if (handler != null) {
            handler.notifyChange(namespace, checksum);
        }
    }

    // Nothing is buffered between calls, so there is nothing to drop.
    void reset() {
    }
}
