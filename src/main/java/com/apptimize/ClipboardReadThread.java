package com.apptimize;

import android.content.ClipData;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ClipboardReadThread extends Thread {
    final Context context;
    final AtomicReference<ClipData> clipData;

    ClipboardReadThread(Context context, AtomicReference<ClipData> clipData) {
        this.context = context;
        this.clipData = clipData;
    }
}
