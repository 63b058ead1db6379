/*
 * Tracks whether the app is in the foreground or background by following activity lifecycle
 * events, and tells registered listeners when that changes. Lifecycle callbacks registered in the
 * constructor feed onActivityStarted, and the first start into an empty started set calls
 * dispatchForeground. That moves the TrackingMode state to FOREGROUND and sends onLaunch (coming
 * from INITIAL) or onForeground (coming from BACKGROUND) to each wrapped listener.
 * scheduleBackground marks the state PENDING_BACKGROUND and runs the shared timer task.
 * notifyBackground finishes the switch only if no foreground arrived in between. State changes
 * happen under the object's lock; listener callbacks run after it is released.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements Observable, AppStateProvider {
    public static int counter;
    private static final String[] strings;
    private static final String TAG;

    /**
     * Each listener is stored wrapped in a GuardedLifecycleCallback together with the session
     * cache. The copy-on-write list lets the dispatch loops iterate without the lock while other
     * threads add listeners.
     */
    private final List<GuardedLifecycleCallback> listeners = new CopyOnWriteArrayList<GuardedLifecycleCallback>();
    /**
     * The sets have weak keys, so these sets alone do not keep an Activity reachable. Only the
     * change from empty to non-empty in onActivityStarted starts a foreground dispatch.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> createdActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final SessionCache sessionCache;
    private final SdkEnvironment environment;
    /**
     * Guarded by synchronized(this). INITIAL or BACKGROUND becomes FOREGROUND on a first start;
     * FOREGROUND becomes PENDING_BACKGROUND in scheduleBackground. PENDING_BACKGROUND then becomes
     * BACKGROUND in notifyBackground, or returns to FOREGROUND without any notification.
     */
    private TrackingMode state;
    private ScheduledTask timer;
    /**
     * visibility and currentActivity record the last change broadcast to listeners, so that
     * addListener can replay it to late subscribers.
     */
    private ChangeType visibility = ChangeType.NONE;
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    public ActivityTracker(LifecycleRegistry registry, SdkEnvironment environment, SessionCache sessionCache) {
        super();
        final int counter = ActivityTracker.counter;
        this.sessionCache = sessionCache;
        this.environment = environment;
        // The timer task is built once here and reused by every scheduleBackground call.
        this.timer = environment.getWorker().newTask(new BackgroundTask(this));
        this.state = TrackingMode.INITIAL;
        if (registry != null) {
            // With a null registry no lifecycle callbacks are registered by this constructor.
            registry.register(new LifecycleCallbacks(this, null));
        }
        if (counter != 0) {
            BaseTask.count++;
        }
    }

    @Override
    public void addListener(AppStateListener listener) {
        // The current visibility is replayed before the listener joins the list, so a listener
        // added after launch still gets one matching callback. The replay goes to the raw
        // listener, not to the wrapper.
        notifyListener(listener);
        this.listeners.add(new GuardedLifecycleCallback(this.sessionCache, listener));
    }

    // Brings a newly added listener up to date with the current visibility.
    private void notifyListener(AppStateListener listener) {
        final int counter = ActivityTracker.counter;
        // Nothing is replayed until some activity has been foregrounded, or once the weak
        // reference has been cleared.
        final Activity activity = this.currentActivity.get();
        if (activity != null) {
            foreground: {
                // With counter at zero: LAUNCHED gives only onLaunch, BACKGROUND gives only
                // onBackground, RESUMED gives only onForeground, and NONE gives nothing.
                switch (this.visibility) {
                    case LAUNCHED:
                        listener.onLaunch(activity);
                        if (counter != 0) {
                            break;
                        }
                        return;
                    case BACKGROUND:
                        break;
                    case RESUMED:
                        break foreground;
                    default:
                        return;
                }
                listener.onBackground();
                if (counter == 0) {
                    return;
                }
            }
            listener.onForeground(activity);
        }
    }

    final void notifyBackground() {
        final boolean changed;
        final int counter = ActivityTracker.counter;
        synchronized (this) {
            // If dispatchForeground already set FOREGROUND during the pending period, this call
            // changes nothing. In that case a quick switch between activities produces no
            // background event.
            if (this.state == TrackingMode.PENDING_BACKGROUND) {
                this.state = TrackingMode.BACKGROUND;
                changed = true;
                if (counter != 0) {
                    return;
                }
            }
            else {
                changed = false;
            }
        }
        // Listeners are called after the synchronized block, so no callback runs while the
        // tracker's lock is held.
        if (changed) {
            this.visibility = ChangeType.BACKGROUND;
            final Iterator<GuardedLifecycleCallback> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onBackground();
                if (counter != 0) {
                    return;
                }
            }
        }
    }

    synchronized void scheduleBackground(final boolean immediately) {
        // A repeated request while already pending or in the background only logs a warning, and
        // the first scheduling stays in effect.
        if (this.state != TrackingMode.PENDING_BACKGROUND && this.state != TrackingMode.BACKGROUND) {
            this.state = TrackingMode.PENDING_BACKGROUND;
            if (immediately) {
                // When immediately is true, the task runs at once and the method returns (counter
                // zero) before runAfter(600L) is reached.
                this.timer.runNow();
                if (counter == 0) {
                    return;
                }
            }
            this.timer.runAfter(600L);
            return;
        }
        Logger.warning(TAG, strings[3]);
    }

    private void dispatchForeground(final Activity activity) {
        final int counter = ActivityTracker.counter;
        boolean changed = false;
        boolean firstLaunch = false;
        synchronized (this) {
            done: {
                fromBackground: {
                    fromInitial: {
                        // With counter zero: FOREGROUND logs and changes nothing;
                        // PENDING_BACKGROUND sets FOREGROUND silently; INITIAL sets FOREGROUND
                        // with changed and firstLaunch; BACKGROUND sets FOREGROUND with changed
                        // only; other states do nothing.
                        switch (this.state) {
                            case FOREGROUND:
                                Logger.debug(TAG, strings[0]);
                                if (counter != 0) {
                                    break;
                                }
                                break done;
                            case PENDING_BACKGROUND:
                                break;
                            case INITIAL:
                                break fromInitial;
                            case BACKGROUND:
                                break fromBackground;
                            default:
                                break done;
                        }
                        this.state = TrackingMode.FOREGROUND;
                        if (counter == 0) {
                            break done;
                        }
                    }
                    this.state = TrackingMode.FOREGROUND;
                    changed = true;
                    firstLaunch = true;
                    if (counter == 0) {
                        break done;
                    }
                }
                this.state = TrackingMode.FOREGROUND;
                changed = true;
            }
        }
        if (changed) {
            // Example: on the very first start visibility becomes LAUNCHED, and after a real
            // background it becomes RESUMED.
            this.visibility = firstLaunch ? ChangeType.LAUNCHED : ChangeType.RESUMED;
            this.currentActivity = new WeakReference<Activity>(activity);
            final Iterator<GuardedLifecycleCallback> iterator = this.listeners.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                final GuardedLifecycleCallback listener = iterator.next();
                // On a first launch each listener gets onLaunch and then continue skips
                // onForeground, so with counter zero it never gets both.
                if (firstLaunch) {
                    listener.onLaunch(activity);
                    if (counter == 0) {
                        continue;
                    }
                }
                listener.onForeground(activity);
            } while (counter == 0);
        }
    }

    final boolean isInvokedBy() {
        final int counter = ActivityTracker.counter;
        // Scans the current thread's stack and returns true at the first frame whose class and
        // method names match strings[2] and strings[1]; otherwise it returns false.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int length = stackTrace.length, index = 0; index < length; ++index) {
            final StackTraceElement stackTraceElement = stackTrace[index];
            if (stackTraceElement.getClassName().equals(ActivityTracker.strings[2]) && stackTraceElement.getMethodName().equals(ActivityTracker.strings[1])) {
                return true;
            }
            if (counter != 0) {
                break;
            }
        }
        return false;
    }

    final void onActivityStarted(final Activity activity) {
        final boolean wasEmpty;
        synchronized (this) {
            // The emptiness check and the add share one lock, so of two concurrent first starts
            // exactly one sees the set empty. The dispatch itself runs outside the lock.
            wasEmpty = this.startedActivities.isEmpty();
            this.startedActivities.add(activity);
        }
        if (wasEmpty) {
            this.dispatchForeground(activity);
        }
    }

    final synchronized void onActivityCreated(final Activity activity) {
        this.createdActivities.add(activity);
    }

    synchronized void forgetActivity(final Activity activity) {
        this.createdActivities.remove(activity);
    }

    // Decodes the XOR-masked string table.
    static {
        final String[] encoded = {"", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // Each character is XORed with a mask that cycles over five values by position.
                // For example, position 6 gives 6 % 5 = 1, so mask 11 is used.
                switch (position % 5) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Interning makes each decoded entry the canonical instance for equal strings.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // The log tag is the simple class name and does not depend on the decoded table.
        TAG = ActivityTracker.class.getSimpleName();
    }
}
