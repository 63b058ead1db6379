/*
 * Sends event reports and control messages from this process to ApptimizeService over a Messenger,
 * binding on demand. If the transport is direct, events are delivered straight to it. Otherwise
 * they, along with flush, close and stop messages, go to a single-thread BatchQueue as
 * ForwardMessageTasks that call sendWithRetry. sendWithRetry binds, waits on the connected latch
 * until sendRegistration succeeds, then sends with up to three attempts. reset clears remote and
 * the latch after a dead binder so the next attempt rebinds. scheduleRefresh, checkEventValue and
 * refresh act on incoming Messages and on the stores of the transport's dispatchers.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceEventSender extends EventSender {
    static final String tag = ServiceEventSender.class.getSimpleName();
    final Context context;
    final EventRecorder recorder;
    EventSenderListener listener = null;
    /**
     * The service Messenger that sendRegistration and sendWithRetry write to; reset clears it.
     */
    Messenger remote = null;
    private LooperHolder looper;
    /**
     * Guarded by this; allows one bindService call until reset clears it.
     */
    private boolean bound = false;
    private final int pid;
    final private EventSink transport;
    private Messenger replyMessenger;
    /**
     * Makes stop queue its message only once.
     */
    boolean stopped = false;
    /**
     * Released only by a successful registration send; ensureBound waits on it. reset replaces it,
     * so senders after a reset wait for the next registration.
     */
    private CountDownLatch connected = new CountDownLatch(1);
    // A single thread keeps the messages in the order in which they were queued.
    private BatchQueue executor = new BatchQueue(Executors.newSingleThreadExecutor());

    /**
     * Holds the delayed ChecksumMismatchTask for each profile id, replaced or cancelled by
     * scheduleRefresh.
     */
    private Map<String, Future> pendingRefreshes = new HashMap<String, Future>();

    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public void reset() {
        remote = null;
        // The new latch is created before bound is cleared, so a sender that rebinds after this
        // waits for the next registration rather than the old latch.
        connected = new CountDownLatch(1);
        synchronized (this) {
            bound = false;
        }
    }

    public ServiceEventSender(EventSink transport, Context context, EventRecorder recorder) {
        this.transport = transport;
        this.context = context;
        this.recorder = recorder;
        // Captured once and sent with every event and registration so the service can tell
        // processes apart.
        this.pid = Process.myPid();
        this.looper = LooperHolder.getInstance();
        // Replies from the service are handled on the shared LooperHolder looper.
        this.replyMessenger = new Messenger(new MessageDispatcher(this, this.looper.getLooper()));

        if (EventSink.flag) {
            ++BaseTask.count;
        }
    }

    @Override
    public int getPid() {
        return pid;
    }

    @Override
    public void bind() {
        // The flag is tested and set under the lock so that concurrent callers bind only once;
        // bindService itself is called outside the lock.
        synchronized (this) {
            if (bound) {
                return;
            }
            bound = true;
        }
        context.bindService(new Intent(context, ApptimizeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new SenderServiceConnection(this);
    
    private void ensureBound() throws InterruptedException {
        bind();
        // Blocks with no timeout until registration succeeds. An interrupt propagates to
        // sendWithRetry, which logs it.
        connected.await();
    }

    final void sendRegistration() {
        boolean flag = EventSink.flag;
        boolean retry = true;
        int attempts = 0;
        Bundle data = new Bundle();
        // Registration sends this process's pid and sets replyTo so the service can reply through
        // replyMessenger.
        data.putInt(STRINGS[12], pid);
        final Message reg = Message.obtain();
        reg.what = 2;
        reg.replyTo = this.replyMessenger;
        reg.setData(data);

        // Only TransactionTooLargeException is retried, after a 30 ms pause, and at most three
        // attempts are made. Any other RemoteException is logged and ends the loop, and the latch
        // is released only by a successful send.
        while (retry && attempts < 3) {
            retry = false;
            try {
                remote.send(reg);
                connected.countDown();
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException dead) {
                        if (flag) {
                            Logger.errorAlways(tag, STRINGS[13], e);
                        }
                    }
                } else {
                    Logger.errorAlways(tag, STRINGS[13], e);
                }
            }
            ++attempts;
            if (flag) {
                break;
            }
        }
    }

    final void onUnbound() {
    }

    /**
     * The same Message is resent on each attempt. When all three attempts fail, the message is
     * dropped.
     */
    void sendWithRetry(Message message) {
        boolean flag = EventSink.flag;
        boolean retry = true;
        int attempts = 0;

        while (retry && attempts < 3) {
            retry = false;
            try {
                ensureBound();
                remote.send(message);
            } catch (DeadObjectException e) {
                reset();
                retry = true;
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException dead) {
                        if (flag) {
                            Logger.errorAlways(tag, STRINGS[6], e);
                        }
                    }
                } else {
                    Logger.errorAlways(tag, STRINGS[6], e);
                }
            } catch (InterruptedException e) {
                Logger.errorAlways(tag, STRINGS[5], e);
            }
            ++attempts;
            if (flag) {
                break;
            }
        }
    }

    @Override
    public void reportEvent(String propertyName, String event, long time, Object[] args) {
        ChecksumUtil.verifyArgs(args);
        Bundle data = new Bundle();
        data.putString(STRINGS[0], propertyName);
        data.putString(STRINGS[1], event);
        data.putLong(STRINGS[2], time);
        data.putInt(STRINGS[4], pid);
        data.putSerializable(STRINGS[3], args);
        final Message m = Message.obtain();
        // Event messages use what = 1 and carry the property, event, time, pid and args in the
        // Bundle.
        m.what = 1;
        m.setData(data);

        // Don't use Executor for Binder calls if we don't need to
        if (transport.isDirect()) {
            transport.deliverEvent(m);
            if (!EventSink.flag) {
                return;
            }
        }
        // Queued so that the Binder call happens on the executor thread, in order with earlier
        // messages.
        executor.submit(new ForwardMessageTask(this, m));
    }

    @Override
    public void reportEventAsync(String propertyName, String event, long time, Object[] args) {
        ChecksumUtil.verifyArgs(args);
        Bundle data = new Bundle();
        data.putString(STRINGS[11], propertyName);
        data.putString(STRINGS[9], event);
        data.putLong(STRINGS[7], time);
        data.putInt(STRINGS[10], pid);
        data.putSerializable(STRINGS[8], args);
        final Message m = Message.obtain();
        // The asynchronous variant uses what = 3 with the same fields and its own Bundle keys.
        m.what = 3;
        m.setData(data);

        // Don't use Executor for Binder calls if we don't need to
        if (transport.isDirect()) {
            transport.deliverEventAsync(m);
            if (!EventSink.flag) {
                return;
            }
        }
        executor.submit(new ForwardMessageTask(this, m));
    }

    @Override
    public void setListener(EventSenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendFlush() {
        final Message m = Message.obtain();
        // Flush uses what = 4 with the pid in arg1 and a replyTo, so the service can answer.
        m.what = 4;
        m.arg1 = Process.myPid();
        m.replyTo = this.replyMessenger;
        executor.submit(new ForwardMessageTask(this, m));
    }

    @Override
    public void sendClose() {
        final Message m = Message.obtain();
        // Close uses what = 5 with the pid but no reply channel.
        m.what = 5;
        m.arg1 = Process.myPid();
        executor.submit(new ForwardMessageTask(this, m));
    }

    @Override
    public void stop() {
        if (!stopped) {
            stopped = true;
            final Message m = Message.obtain();
            // Stop uses what = 6 and is queued behind every message already submitted.
            m.what = 6;
            executor.submit(new ForwardMessageTask(this, m));
        }
    }

    /**
     * Refreshes the profile's store under its lock and compares its last-update time with the time
     * in the message. If the message says 1000 and the store reports 900, a
     * ChecksumMismatchTask(1000, 900) is scheduled for 2 s later, replacing any pending one. If
     * the store reports 1000, any pending task is cancelled and removed.
     */
    final void scheduleRefresh(Message m) {
        Bundle data = m.getData();
        final String profileId = data.getString(STRINGS[15]);
        final long timeMillis = data.getLong(STRINGS[14]);
        // Messages for a profile with no dispatcher are ignored.
        if (this.transport.getDispatcher(profileId) == null) return;
        final SnapshotStore target = this.transport.getDispatcher(profileId).getTarget();
        synchronized (target) {
            target.refresh();
            final long currentTimeMs = target.getLastUpdated();
            if (timeMillis != currentTimeMs) {
                Future f = this.pendingRefreshes.get(profileId);
                if (f != null) {
                    // Passing false lets a task that is already running finish rather than
                    // interrupting it.
                    f.cancel(false);
                }
                f = EventPriority.scheduler.schedule(new ChecksumMismatchTask(this, profileId, timeMillis, currentTimeMs), 2000L, TimeUnit.MILLISECONDS);

                this.pendingRefreshes.put(profileId, f);
                if (!EventSink.flag) {
                    return;
                }
            }
            Future runAfterUpdate = this.pendingRefreshes.get(profileId);
            if (runAfterUpdate != null) {
                runAfterUpdate.cancel(false);
                this.pendingRefreshes.remove(profileId);
            }
        }
    }

    /**
     * Invokes the event locally with the message's args and compares the result with the value
     * from the message. A mismatch on any event except the one at STRINGS[18] is logged and
     * recorded as VALUE_MISMATCH, and EventRecorder keeps only the first such record.
     */
    final void checkEventValue(Message m) {
        Bundle data = m.getData();
        final String userId = data.getString(STRINGS[20]);
        final String event = data.getString(STRINGS[19]);
        final long value = data.getLong(STRINGS[17]);
        final Object[] args = (Object[]) data.getSerializable(STRINGS[16]);
        final String ignoredEvent = STRINGS[18];
        // Messages for a user id with no dispatcher are ignored.
        if (this.transport.getDispatcher(userId) == null) return;
        final long curValue = this.transport.getDispatcher(userId).invoke(event, args);
        if ((value != curValue) && (!event.equals(ignoredEvent))) {
            Logger.warning(tag, String.format(STRINGS[21], event, userId, Arrays.toString(args), value, curValue));

            recorder.recordWithData(ErrorCode.VALUE_MISMATCH, new EventMismatchData(this, userId, event, args, value, curValue));
        }
    }

    // Registered with the service: reload every store, which may have changed while unbound.
    final void refresh() {
        for (EventDispatcher dispatcher : this.transport.getDispatchers()) {
            dispatcher.getTarget().refresh();
        }
    }

    // Lets the queued send tasks reach the retry loop.
    static void sendWithRetry(ServiceEventSender sender, Message message) {
        sender.sendWithRetry(message);
    }
}
