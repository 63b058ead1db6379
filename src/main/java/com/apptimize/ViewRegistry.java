/*
 * The constructor and track keep and do nothing. Only isCustomView has logic: it sorts a view by
 * the package prefix of its runtime class name.
 */
package com.apptimize;

import android.view.View;

// The view classes seen while tracking. Setter hooks would be installed per class here; with no native
// hooking library they are not, and the trackers see the app's own setter calls only on their next update.
class ViewRegistry {
    ViewRegistry(ViewWrapperFactory factory, ClassLoader classLoader, SdkEnvironment environment) {
    }

    void track(View view) {
    }

    // An app's own view class, not one of the framework's.
    static boolean isCustomView(View view) {
        final String name = view.getClass().getName();
        // For example, com.example.MyButton counts as custom, while android.widget.Button and
        // androidx.appcompat.widget.AppCompatButton do not.
        return !name.startsWith("android.") && !name.startsWith("androidx.") && !name.startsWith("com.android.");
    }
}
