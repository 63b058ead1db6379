/*
 * Each message is handled on the given Looper's thread by running a MessageHandlerTask
 * synchronously. The static dispatchDefault gives that task a way back to the Handler's default
 * handling, which only a subclass can reach through super.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the service's messages to this process's sender.
class MessageDispatcher extends Handler {
    final ServiceEventSender manager;

    MessageDispatcher(ServiceEventSender manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageHandlerTask(this, msg).run();
    }

    static void dispatchDefault(MessageDispatcher dispatcher, Message msg) {
        dispatcher.dispatchDefault(msg);
    }

    private void dispatchDefault(Message msg) {
        super.handleMessage(msg);
    }
}
