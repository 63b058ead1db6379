/*
 * Paired calls that bracket a task: beginTask with the task, then endTask.
 */
package com.apptimize;

interface TaskTracer {
    void beginTask(Object task);

    void endTask();
}
