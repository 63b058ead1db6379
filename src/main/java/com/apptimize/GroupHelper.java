package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

class GroupHelper {
    final ConfigProvider environment;

    GroupHelper(ConfigProvider environment) {
        this.environment = environment;
    }

    static boolean isSupportedGroup(View view) {
        return view instanceof ViewGroup;
    }
}
