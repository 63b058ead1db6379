/*
 * Coordinates this process with client processes through Android Messengers keyed by each client's
 * pid. A registering client gets a reply, then either a pause notice or a replay of the latest
 * data saved by broadcast. broadcast and notifyChange fan messages out after pruning pids that are
 * no longer running. handleUpdate applies a remote action locally and records which pids touched
 * each identifier, and notifyChange uses that set to skip senders before clearing it. The serial
 * field is a single holder token, granted by handleAck and cleared by handleRelease.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProcessMessenger extends BaseMessageHandler {
    final static String tag = ProcessMessenger.class.getSimpleName();

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private final EventRecorder recorder;
    private final EventSink sink;
    private final Context context;
    /**
     * activePids and clientMessengers are filled together in handleRegister and pruned together,
     * so their pid keys stay in step.
     */
    private Set<Integer> activePids = new HashSet<Integer>();
    private Map<Integer, Messenger> clientMessengers = new HashMap<Integer, Messenger>();
    /**
     * Latest broadcast bundle for each action-plus-identifier key, replayed to each new
     * registrant.
     */
    private Map<String, Bundle> pendingData = new HashMap<String, Bundle>();
    private final int pid;

    private Messenger messenger = null;
    private LooperHolder queue;

    /**
     * Set by pause and never cleared in this class; while it is true, registrants get a what 5
     * message instead of the replay.
     */
    private boolean paused = false;

    /**
     * For each identifier, the pids seen in handleUpdate since the last notifyChange for it.
     */
    private Map<String, Set<Integer>> subscribers = new HashMap<String, Set<Integer>>();

    /**
     * 0 means no holder; any other value is the arg1 of the client that handleAck granted.
     */
    private int serial = 0;

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed masks picked by its index modulo 5, and
        // the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ProcessMessenger(EventSink sink, Context context, EventRecorder recorder) {
        this.sink = sink;
        this.context = context;
        this.recorder = recorder;

        // pid of the hosting process, used to tell local updates from remote ones and to skip
        // itself in notifyChange.
        this.pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // Created lazily on the first call; its handler runs on the LooperHolder's looper, and
        // later calls return the same Messenger.
        if (messenger == null) {
            queue = LooperHolder.create();
            messenger = new Messenger(new IncomingHandler(this, queue.getLooper()));
        }
        return messenger;
    }

    private Set<Integer> getSubscribers(String identifier) {
        // Creates an empty set on first lookup, so callers can add or clear without null checks; a
        // plain lookup also leaves an empty entry behind.
        if (!subscribers.containsKey(identifier)) {
            subscribers.put(identifier, new HashSet<Integer>());
        }
        return subscribers.get(identifier);
    }

    private void sendSafely(Messenger who, Message msg) {
        int retries = 1;
        int i = 0;
        // At most three sends, and only TransactionTooLargeException triggers another one, after a
        // 30 ms pause. Example: too large, then success, stops after two sends. Three too-large
        // failures drop the message without logging. Any other RemoteException is logged and not
        // retried.
        while (retries != 0 && i < 3) {
            retries = 0;

            try {
                who.send(msg);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retries = 1;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e1) {
                        // ignore
                    }
                } else {
                    Logger.errorAlways(tag, strings[11], e);
                }
            }
            i++;
        }
    }

    public void handleRegister(Message msg) {
        // A second registration from the same pid replaces its stored Messenger.
        int client = msg.getData().getInt(strings[8]);
        activePids.add(client);
        clientMessengers.put(client, msg.replyTo);

        Message reply = Message.obtain();
        reply.what = 4;
        sendSafely(msg.replyTo, reply);

        // While paused, the pending data is not replayed to this client.
        if (paused) {
            Message pause = Message.obtain();
            pause.what = 5;
            sendSafely(msg.replyTo, pause);
            return;
        }

        // Replays every saved bundle as a what 2 message, the same code broadcast uses.
        for (Map.Entry<String, Bundle> bundle : pendingData.entrySet()) {
            Message accumulate = Message.obtain();
            accumulate.what = 2;
            accumulate.setData(bundle.getValue());
            sendSafely(msg.replyTo, accumulate);
        }
    }

    @Override
    public void handleUpdate(Message msg) {
        Bundle bundle = msg.getData();
        String identifier = bundle.getString(strings[6]);
        String action = bundle.getString(strings[2]);
        long last = bundle.getLong(strings[4]);
        Object[] args = (Object[])bundle.getSerializable(strings[7]);
        EventDispatcher eventDispatcher = sink.getDispatcher(identifier);
        // Updates for an unknown identifier are dropped without recording the sender as a
        // subscriber.
        if (eventDispatcher == null) return;

        int pid = bundle.getInt(strings[3]);
        getSubscribers(identifier).add(pid);
        // Only a remote sender's action is invoked here; the target refresh below runs for local
        // and remote updates alike.
        if (pid != this.pid) {
            long result = eventDispatcher.invoke(action, args);
            // Size 1 means the sender is the only subscriber so far. Example: set {200}, this pid
            // 100, last 5, and invoke returns 6: the mismatch is logged and recorded, and the set
            // becomes {200, 100}.
            if (getSubscribers(identifier).size() == 1 && last != result) {
                // Serial mismatch: record this process as a subscriber and report it
                getSubscribers(identifier).add(this.pid);
                Logger.warning(tag, String.format(strings[5], action, identifier, Arrays.toString(args), last, result));
                recorder.recordWithData(ErrorCode.SERIAL_MISMATCH, new ChangeNotifier(this, identifier, action, args, last, result));
            }
        }
        eventDispatcher.getTarget().refresh();
    }

    @Override
    public void broadcast(Message msg) {
        // A copy with what set to 2 is sent, so the caller's message keeps its own what.
        Message accumulate = Message.obtain(msg);
        accumulate.what = 2;

        pruneDeadClients();

        // Save everything accumulated, need to replay this later.
        for (Map.Entry<Integer, Messenger> pidMessenger : clientMessengers.entrySet()) {
            Messenger messenger = pidMessenger.getValue();
            sendSafely(messenger, accumulate);
        }

        Bundle bundle = msg.getData();
        String identifier = bundle.getString(strings[9]);
        // The key is the action string joined to the identifier: "a" and "x" give "ax", and a
        // missing value adds "null". A later broadcast with the same key replaces the saved
        // bundle.
        String action = bundle.getString(strings[10]) + "" + identifier;
        pendingData.put(action, bundle);
    }

    final void handleAck(Message msg) {
        Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 0;

        // Granted when no one holds it or when the same holder asks again. Example: with serial 0,
        // an ack with arg1 7 is granted and sets 7; an ack with 9 then gets arg1 0; a release with
        // 7 frees it. An arg1 of 0 is granted but leaves the token free.
        if (serial == msg.arg1 || serial == 0) {
            serial = msg.arg1;
            reply.arg1 = 1;
        }

        sendSafely(msg.replyTo, reply);
    }

    final void handleRelease(Message msg) {
        // Releases from anyone other than the current holder are ignored.
        if (serial == msg.arg1) {
            serial = 0; // Our precious leadership, relinquished
        }
    }

    final void pause() {
        // Repeat calls do nothing, so only the first call notifies the clients known at that
        // moment.
        if (!paused) {
            paused = true;
            Message pauseMsg = Message.obtain();
            pauseMsg.what = 5;
            for (Map.Entry<Integer, Messenger> pidMessenger : clientMessengers.entrySet()) {
                Messenger messenger = pidMessenger.getValue();
                sendSafely(messenger, pauseMsg);
            }
        }
    }

    private void pruneDeadClients() {
        ActivityManager am = (ActivityManager)context.getSystemService(strings[12]);
        // If the service or the process list is unavailable, all clients are kept.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am == null ? null : am.getRunningAppProcesses();
        if (runningProcesses == null) {
            Logger.warning(tag, strings[13]);
            return;
        }
        Set<Integer> currentPids = new HashSet<Integer>();
        for (ActivityManager.RunningAppProcessInfo p : runningProcesses) {
            currentPids.add(p.pid);
        }

        // Removing through the iterator avoids ConcurrentModificationException, and the matching
        // Messenger is dropped as well.
        for (Iterator<Integer> i = activePids.iterator(); i.hasNext(); ) {
            Integer active = i.next();
            if (!currentPids.contains(active)) {
                // Remote process has gone away.
                i.remove();
                clientMessengers.remove(active);
            }
        }
    }

    private boolean isSoleSubscriber(int pid, String identifier) {
        // True only when the set is exactly {pid}.
        return getSubscribers(identifier).size() == 1 && getSubscribers(identifier).contains(pid);
    }

    @Override
    public void notifyChange(String identifier, long serial) {

        pruneDeadClients();

        Bundle data = new Bundle();
        data.putString(strings[1], identifier);
        // This serial is the parameter, which hides the holder field; the field is not changed
        // here.
        data.putLong(strings[0], serial);
        Message notify = Message.obtain();
        notify.what = 1;
        notify.setData(data);

        for (Map.Entry<Integer, Messenger> pidMessenger : clientMessengers.entrySet()) {
            if (pidMessenger.getKey().equals(pid)) {
                // Skip this process.
                continue;
            }
            if (isSoleSubscriber(pidMessenger.getKey(), identifier)) {
                // Skip a client that is the only subscriber.
                continue;
            }

            // The same Message object goes to every remaining client.
            Messenger messenger = pidMessenger.getValue();
            sendSafely(messenger, notify);
        }

        // Clear subscribers for the next change.
        getSubscribers(identifier).clear();
    }

}
