/*
 * Binds a ServiceEventSender to Android's service-binding callbacks. On connect it wraps the
 * binder in a Messenger on the sender and then registers. On disconnect it resets the sender and
 * then reports it unbound.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class SenderServiceConnection implements ServiceConnection {
    final ServiceEventSender sender;

    SenderServiceConnection(ServiceEventSender sender) {
        this.sender = sender;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        sender.remote = new Messenger(binder);
        sender.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sender.reset();
        sender.onUnbound();
    }
}
