/*
 * Callbacks for app launch and foreground, each with an Activity, and for going to the background,
 * without one.
 */
package com.apptimize;

import android.app.Activity;

public interface AppStateListener {
    void onLaunch(Activity activity);

    void onForeground(Activity activity);

    void onBackground();
}
