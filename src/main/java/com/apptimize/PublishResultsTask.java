package com.apptimize;

class PublishResultsTask extends BaseTask {
    final VariantManager outer;

    final ResultsV3 newResultsV3;

    // The results come from the fallback state while an update is pending.
    final boolean applyImmediately;

    PublishResultsTask(final VariantManager outer, final ResultsV3 newResultsV3) {
        this.outer = outer;
        this.newResultsV3 = newResultsV3;
        this.applyImmediately = outer.hasPendingUpdate();
    }

    @Override
    public void run() {
        TaskExecutor.execute(VariantManager.CLASS_NAME, new ResultsListenerNotifier(this));
    }
}
