package com.apptimize;

class PublishResultsTask extends Counter {
    final VariantManager outer;

    final ResultsV3 newResultsV3;

    PublishResultsTask(final VariantManager outer, final ResultsV3 newResultsV3) {
        this.outer = outer;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        TaskExecutor.execute(VariantManager.CLASS_NAME, new ResultsListenerNotifier(this));
    }
}
