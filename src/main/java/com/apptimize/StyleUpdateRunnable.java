package com.apptimize;

class StyleUpdateRunnable extends Counter {
    StyleUpdateRunnable(StyleUpdateTask task) {
    }

    @Override
    public void run() {
    }
}
