package com.apptimize;

import java.util.List;

class BatchRunTask extends Counter {
    final int batchNumber;
    final BatchQueue queue;

    BatchRunTask(final BatchQueue queue, final int batchNumber) {
        this.queue = queue;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        List<Counter> taskList = queue.batches.remove(batchNumber);
        if (taskList != null) {
            for (Counter task : taskList) {
                task.run();
                if (TaskQueue.breakLoops) {
                    break;
                }
            }
        }
    }
}
