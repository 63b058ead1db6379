/*
 * A submit joins the list stored under the current batchNumber; when that list is no longer in the
 * map, it opens the next number and schedules one BatchRunTask for it, so the first submit finds
 * nothing under 0 and opens batch 1.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

// Gathers the tasks submitted while a batch waits to run and runs them together, in order, on the executor.
class BatchQueue {
    final Map<Integer, List<BaseTask>> batches = Collections.synchronizedMap(new HashMap<Integer, List<BaseTask>>());
    private final ExecutorService executor;
    private int batchNumber;

    BatchQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void submit(BaseTask task) {
        // Locks the synchronized map's own monitor, so lookup, insert and scheduling act as one
        // step and two threads can't both open a batch.
        synchronized (batches) {
            List<BaseTask> batch = batches.get(batchNumber);
            if (batch == null) {
                batch = new ArrayList<BaseTask>();
                batches.put(++batchNumber, batch);
                executor.submit(new BatchRunTask(this, batchNumber));
            }
            batch.add(task);
        }
    }
}
