/*
 * The messaging contract: expose a Messenger, handle and broadcast messages, and report a changed
 * identifier with its serial.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class BaseMessageHandler {
    abstract Messenger getMessenger();

    abstract void handleUpdate(Message msg);

    abstract void broadcast(Message msg);

    abstract void notifyChange(String identifier, long serial);
}
