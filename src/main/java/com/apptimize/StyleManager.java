package com.apptimize;

import java.util.concurrent.Executor;

class StyleManager {
    final Executor executor;

    StyleManager(Executor executor) {
        this.executor = executor;
    }
}
