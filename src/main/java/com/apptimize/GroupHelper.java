/*
 * isSupportedGroup accepts any ViewGroup; the constructor keeps nothing.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

class GroupHelper {
    GroupHelper(SdkEnvironment environment) {
    }

    static boolean isSupportedGroup(View view) {
        return view instanceof ViewGroup;
    }
}
