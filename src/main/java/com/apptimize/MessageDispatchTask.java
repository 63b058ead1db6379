/*
 * Routes a Message to a method of the IncomingHandler's owner chosen by msg.what: 1 update, 2
 * register, 3 broadcast, 4 ack, 5 release, 6 pause. Any other code goes to
 * IncomingHandler.handleDefault.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final IncomingHandler incomingHandler;
    final Message msg;

    MessageDispatchTask(IncomingHandler incomingHandler, Message msg) {
        this.incomingHandler = incomingHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // When EventSink.controlFlag is false, each case returns right after its handler. When it
        // is true, control continues into the following cases, down to handleDefault.
        boolean flag = EventSink.controlFlag;
        switch (this.msg.what) {
            case 1:
                this.incomingHandler.owner.handleUpdate(this.msg);
                if (!flag) {
                    return;
                }
            case 2:
                this.incomingHandler.owner.handleRegister(this.msg);
                if (!flag) {
                    return;
                }
            case 3:
                this.incomingHandler.owner.broadcast(this.msg);
                if (!flag) {
                    return;
                }
            case 4:
                this.incomingHandler.owner.handleAck(this.msg);
                if (!flag) {
                    return;
                }
            case 5:
                this.incomingHandler.owner.handleRelease(this.msg);
                if (!flag) {
                    return;
                }
            case 6:
                // pause takes no message argument, unlike the other handlers.
                this.incomingHandler.owner.pause();
                if (!flag) {
                    return;
                }
            default:
                IncomingHandler.handleDefault(this.incomingHandler, this.msg);
        }
    }
}
