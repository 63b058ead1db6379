/*
 * Each message is handled on the given Looper's thread by running a MessageDispatchTask at once.
 * The static handleDefault lets that task fall back to the Handler's own default handling, which
 * is otherwise reachable only through super from inside the subclass.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the messages that the processes' senders send to the service.
class IncomingHandler extends Handler {
    final ProcessMessenger owner;

    IncomingHandler(ProcessMessenger owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchTask(this, msg).run();
    }

    static void handleDefault(IncomingHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
