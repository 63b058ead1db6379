/*
 * Runs one numbered batch of tasks from a BatchQueue on the calling thread, in list order.
 */
package com.apptimize;

import java.util.List;

class BatchRunTask extends BaseTask {
    final int batchNumber;
    final BatchQueue queue;

    BatchRunTask(final BatchQueue queue, final int batchNumber) {
        this.queue = queue;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        // The batch's list is removed from queue.batches before it runs; null means no batch is
        // stored under that number, and nothing runs.
        List<BaseTask> taskList = queue.batches.remove(batchNumber);
        if (taskList != null) {
            for (BaseTask task : taskList) {
                task.run();
                // When breakLoops is set, the batch stops after the current task.
                if (TaskQueue.breakLoops) {
                    break;
                }
            }
        }
    }
}
