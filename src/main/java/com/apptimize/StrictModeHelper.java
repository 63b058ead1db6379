/*
 * Builds a StrictMode thread policy that permits unbuffered I/O, with lint's NewApi check
 * suppressed for that builder call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class StrictModeHelper
{
    @SuppressLint({ "NewApi" })
    public static StrictMode.ThreadPolicy permissiveThreadPolicy() {
        return new StrictMode.ThreadPolicy.Builder().permitUnbufferedIo().build();
    }
}
