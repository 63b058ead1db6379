package com.apptimize;

class StyleUpdateRunnable extends Counter {
    final StyleUpdateTask task;

    StyleUpdateRunnable(StyleUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
