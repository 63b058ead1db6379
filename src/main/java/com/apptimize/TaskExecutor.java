/*
 * The instance execute method hands the task to the inherited dispatcher for the priority given at
 * construction. The static helpers never queue anything.
 */
package com.apptimize;

class TaskExecutor extends NamedTaskDispatcher {

    TaskExecutor(EventPriority priority) {
        super(priority);
    }

    void execute(BaseTask task) {
        dispatch(task);
    }

    // The static helpers run the task at once on the calling thread and log what it throws.
    static void runSafely(String tag, BaseTask task) {
        executeNamed(tag, task, null);
    }

    static void execute(String tag, BaseTask task) {
        executeNamed(tag, task, null);
    }

    static void post(String tag, BaseTask task) {
        executeNamed(tag, task, null);
    }

    static void runBlocking(BaseTask task) {
        executeNamed(TAG, task, null);
    }

    /**
     * Any Throwable, Errors included, is caught and logged under the tag, so a failing task never
     * reaches the caller. The log names the task by the label, or by its simple class name when
     * the label is null, for example "Task failed: StyleUpdateRunnable".
     */
    static void executeNamed(String tag, BaseTask task, String label) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error(tag, "Task failed: " + (label != null ? label : task.getClass().getSimpleName()), t);
        }
    }
}
