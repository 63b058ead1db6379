/*
 * A thread built from a context and a holder for clip data.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ClipboardReadThread extends Thread {
    ClipboardReadThread(Context context, AtomicReference<ClipData> clipData) {
    }
}
