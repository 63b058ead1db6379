/*
 * Answers each bind with the binder of the messenger that EventSink's handler, got for this
 * service, exposes, so clients reach that handler.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The bound service that carries replicated calls between the app's processes.
public class ApptimizeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return EventSink.getInstance().getHandler(this).getMessenger().getBinder();
    }
}
