/*
 * When run, submits a ListenerNotifier wrapping this task to TaskExecutor under VariantManager's
 * class name.
 */
package com.apptimize;

class NotifyResultsTask extends BaseTask {
    final VariantManager outer;

    NotifyResultsTask(final VariantManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        TaskExecutor.execute(VariantManager.CLASS_NAME, new ListenerNotifier(this));
    }
}
