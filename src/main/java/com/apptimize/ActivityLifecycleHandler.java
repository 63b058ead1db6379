/*
 * Queues work that needs the current Activity and runs it on that activity's UI thread. A resume
 * stores the activity in the ActivityQueue and posts an ExpectedActivityTask to it through
 * runOnUiThread. dispatchToActivity drains the queue for the activity it is given. The fields
 * uiThread and dispatching mark the thread that is running guarded or dispatched work. runGuarded
 * and dispatchToActivity save these fields and restore them afterwards, so nested calls leave the
 * outer state intact. runWithActivity runs a task at once on that thread and queues it otherwise;
 * the check methods throw IllegalStateException outside this context.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityLifecycleHandler extends ActivityCallbacks
{
    static final String TAG = ActivityLifecycleHandler.class.getSimpleName();

    private final ActivityQueue activityQueue = new ActivityQueue(this);
    private final NamedTaskDispatcher dispatcher = new NamedTaskDispatcher(EventPriority.MAIN_LOOP);
    /**
     * Thread inside runGuarded or dispatchToActivity, or null when none is; checkThread compares
     * the caller against it.
     */
    Thread uiThread = null;
    /**
     * True only while a guarded run or a dispatch is on the stack.
     */
    private boolean dispatching = false;
    private Activity currentActivity = null;
    /**
     * Log and exception texts, picked by index in the check methods, in notifyUiThread and in
     * dispatchToActivity.
     */
    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Messages are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask repeats every five characters, so index 7 takes the case 2 value.
            switch(i % 5)
            {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning gives equal strings a single shared instance.
        return new String(chars).intern();
    }

    /**
     * The activity is stored first because notifyUiThread reads it back from the queue and gives
     * up when none is set.
     */
    public void onActivityResumed(Activity activity)
    {
        activityQueue.setActivity(activity);
        notifyUiThread();
    }

    public void onActivityPaused(Activity activity)
    {
        // Unlike resume, pausing schedules no dispatch.
        activityQueue.clearIfCurrent(activity);
    }

    public void postToView(View view, final BaseTask runnable)
    {
        // On the main thread the task runs at once under the guard, so the check methods pass
        // inside it; otherwise it is wrapped and posted to the view.
        if(DeviceInfoUtils.isOnMainThread())
        {
            runGuarded(runnable);
        }
        else
        {
            view.post(wrapForUiThread(runnable));
        }
    }

    private BaseTask wrapForUiThread(final BaseTask runnable)
    {
        return new DispatchRunnableTask(this, runnable);
    }

    /**
     * Uses the same lock as dispatchToActivity, so guarded runs and dispatches never overlap.
     * Restoring the saved values means a guarded run nested inside a dispatch leaves dispatching
     * true when it ends.
     */
    synchronized public void runGuarded(BaseTask runnable)
    {
        Thread previousThread = uiThread;
        uiThread = Thread.currentThread();
        boolean previouslyDispatching = dispatching;
        dispatching = true;

        try
        {
            TaskExecutor.runSafely(TAG, runnable);
        }
        finally
        {
            uiThread = previousThread;
            dispatching = previouslyDispatching;
        }
    }

    public void runInActivity(final BaseTask runnable)
    {
        // Goes to the named dispatcher, not to the activity queue.
        enqueue(new RunnableDispatchTask(this, runnable));
    }

    public void runOnUiLoop(final BaseTask runnable)
    {
        runWithActivity(new RunnableActivityTask(this, runnable));
    }

    public void runWithActivity(BaseIdentified task)
    {
        // Runs inline only on the thread that is currently dispatching; any other thread, or a
        // call when no dispatch is running, queues the task and asks for a dispatch.
        if(!dispatching || uiThread != Thread.currentThread())
        {
            activityQueue.enqueue(task);
            notifyUiThread();
        }
        else
        {
            try
            {
                if(DebugLog.tracer != null)
                {
                    DebugLog.tracer.beginTask(task);
                }
                // The inline path skips the queue, so this task runs before any tasks already
                // queued.
                task.apply(activityQueue.getActivity());
            }
            finally
            {
                if(DebugLog.tracer != null)
                {
                    DebugLog.tracer.endTask();
                }
            }
        }
    }

    /**
     * Schedules processing of the queued tasks on the current activity's UI thread.
     */
    private void notifyUiThread()
    {
        // With no activity the tasks stay queued and only a warning is logged.
        Activity activity = activityQueue.getActivity();
        if(activity == null)
        {
            Logger.warning(TAG, MESSAGES[3]);
            return;
        }

        activity.runOnUiThread(new ExpectedActivityTask(this, activity));
    }

    synchronized void dispatchToActivity(Activity activity)
    {
        // A dispatch posted for an activity that is no longer current returns without draining.
        if(activityQueue.getActivity() != activity)
        {
            Logger.debug(TAG, MESSAGES[2]);
            return;
        }

        // Track the dispatching thread and activity while the queued tasks run.
        Thread previousThread = uiThread;
        uiThread = Thread.currentThread();
        boolean startedInDispatch = dispatching;
        dispatching = true;
        Activity lastActivity = this.currentActivity;
        currentActivity = activity;

        try
        {
            // The queue is checked again after each task, so tasks added while the loop runs are
            // drained before it ends; the loop stops when dequeueFor returns null.
            BaseIdentified task = activityQueue.dequeueFor(activity);
            while(task != null)
            {
                TaskRunnerWithHook hookedTask = new TaskRunnerWithHook(this, task, activity);
                TaskExecutor.runSafely(TAG, hookedTask);
                task = activityQueue.dequeueFor(activity);
            }
        }
        finally
        {
            uiThread = previousThread;
            dispatching = startedInDispatch;
            currentActivity = lastActivity;
        }
    }

    public void checkThread()
    {
        if(!DebugFlags.threadChecksEnabled)
        {
            return;
        }

        // This also fails when uiThread is null, outside any guarded run or dispatch.
        if(uiThread != Thread.currentThread())
        {
            Logger.errorAlways(TAG, MESSAGES[7]);
            throw new IllegalStateException(MESSAGES[6]);
        }
    }

    public void checkActivity(final Activity activity)
    {
        if(activityQueue.getActivity() != activity)
        {
            Logger.errorAlways(TAG, MESSAGES[1]);
            throw new IllegalStateException(MESSAGES[0]);
        }
    }

    public void checkStarted()
    {
        // When thread checks are off, only the dispatching flag is checked.
        checkThread();
        if(!dispatching)
        {
            Logger.errorAlways(TAG, MESSAGES[4]);
            throw new IllegalStateException(MESSAGES[5]);
        }
    }

    public void enqueue(BaseTask task)
    {
        dispatcher.dispatch(task);
    }
}
