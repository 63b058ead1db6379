/*
 * A task whose constructor drops its argument and whose run method does nothing.
 */
package com.apptimize;

class StyleUpdateRunnable extends BaseTask {
    StyleUpdateRunnable(StyleUpdateTask task) {
    }

    @Override
    public void run() {
    }
}
