/*
 * Exercises the messaging between the library's event sender and its service across processes. The
 * first test drives the in-process sender through registration, a replicated call, two lock
 * requests and a pause. The other two tests talk straight to a service Messenger from service(),
 * with Client playing another process and recording every reply. Message codes are plain ints: 2
 * registers, 4 asks for the lock, 5 releases it, 6 pauses, and a code-3 reply carries the grant in
 * arg1. Every wait is bounded, so a missing reply fails an assertion instead of hanging the run.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessTest {
    // A replicated store made for the run: it logs its reloads and what its method was called with.
    static class Store implements SnapshotStore {
        /**
         * A CopyOnWriteArrayList, because reloads arrive on the sender's thread while the test
         * thread polls and compares the log.
         */
        final List<String> log = new CopyOnWriteArrayList<String>();

        void add(String item) {
            log.add(item);
        }

        public long getLastUpdated() {
            // The log length doubles as the last-updated stamp, so every reload or replicated call
            // moves it forward by one.
            return log.size();
        }

        public void refresh() {
            log.add("refresh");
        }

        public void start() {
        }

        public void persistTimestamp() {
        }
    }

    // Stands for another process: keeps what the service sends it, and the lock answers.
    static class Client extends Handler implements EventSenderListener {
        /**
         * Replies are handled on the looper thread and read on the test thread; the blocking queue
         * hands them across.
         */
        final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();

        Client() {
            super(LooperHolder.getInstance().getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The copy is needed because the framework recycles the original Message once
            // handleMessage returns.
            got.add(Message.obtain(msg));
        }

        public void onEnabled() {
            // Listener callbacks become the same code-3 message a grant uses, so next() reports
            // both the same way.
            got.add(Message.obtain(null, 3, 1, 0));
        }

        public void onDisabled() {
            got.add(Message.obtain(null, 3, 0, 0));
        }

        String next() throws InterruptedException {
            Message m = got.poll(5, TimeUnit.SECONDS);
            // Examples: a grant reads "3:1", a refusal "3:0", any other code just its number, such
            // as "4"; null means nothing came within 5 s.
            return m == null ? null : m.what + (m.what == 3 ? ":" + m.arg1 : "");
        }
    }

    private static Messenger service() {
        // Each call builds a new ProcessMessenger, so the service starts with no clients, no lock
        // holder and no pause.
        return new ProcessMessenger(EventSink.getInstance(), RuntimeEnvironment.getApplication(), null).getMessenger();
    }

    private static Message message(int what, int arg1, Client replyTo) {
        Message m = Message.obtain(null, what, arg1, 0);
        m.replyTo = replyTo == null ? null : new Messenger(replyTo);
        // arg1 is also put in the Bundle; in the lock test 101 and 102 are what tell the two
        // callers apart.
        m.getData().putInt("", arg1);
        return m;
    }

    @Test
    public void senderRegistersReplicatesLocksAndIsPaused() throws Exception {
        TestApp app = new TestApp().setup();
        try {
            // The sender is a private field of the EventSink singleton, so it is read by
            // reflection to drive it directly.
            Field field = EventSink.class.getDeclaredField("sender");
            field.setAccessible(true);
            ServiceEventSender sender = (ServiceEventSender) field.get(EventSink.getInstance());
            Store store = new Store();
            EventDispatcher dispatcher = new DispatcherBuilder(store)
                    .withMethod("add", Store.class.getDeclaredMethod("add", String.class)).build(null);
            // Code 2, answered by 4: the sender reloads every registered store.
            sender.sendRegistration();
            // Waits up to 5 s (500 × 10 ms), because the reload follows an asynchronous reply.
            for (int i = 0; i < 500 && store.log.isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals(Arrays.asList("refresh"), store.log);
            // A replicated call runs here, then reaches the service, which cannot place it: the blank
            // Bundle keys leave one entry (the arguments), so the namespace reads as null and it is dropped.
            assertEquals(2, dispatcher.invoke("add", "a"));
            // The tracked "b" never reaches the store: the log still holds only the reload and
            // "a".
            dispatcher.trackEvent("add", 2, "b");
            assertEquals(Arrays.asList("refresh", "a"), store.log);
            // Codes 4 and 5: the lock asked for, granted, released, and granted again.
            Client client = new Client();
            // Set before flushing, because grants come back through onEnabled and onDisabled;
            // without a listener next() would return null.
            sender.setListener(client);
            sender.sendFlush();
            assertEquals("3:1", client.next());
            // Closing releases the lock, which is why the second flush is granted again.
            sender.sendClose();
            sender.sendFlush();
            assertEquals("3:1", client.next());
            sender.sendClose();
            // Code 6: the service pauses and tells its clients (5), which disables the library.
            EventSink.getInstance().stop();
            // The same 5 s wait, while the pause travels from the service to the clients and on to
            // the library's shutdown.
            for (int i = 0; i < 500 && !Apptimize.manager.getExperimentManager().shutdown; i++) {
                Thread.sleep(10);
            }
            assertTrue(Apptimize.manager.getExperimentManager().shutdown);
        } finally {
            // The stub server is stopped even when an assertion fails.
            app.stop();
        }
    }

    @Test
    public void serviceGrantsTheLockToOneProcessAtATime() throws Exception {
        Messenger service = service();
        Client client = new Client();
        // Trace: 101 asks first and gets the lock (3:1), and 102 is refused (3:0).
        service.send(message(4, 101, client));
        assertEquals("3:1", client.next());
        service.send(message(4, 102, client));
        assertEquals("3:0", client.next());
        // A release from 102, which does not hold the lock, leaves 101 holding it, so 102 is still
        // refused.
        service.send(message(5, 102, null));
        service.send(message(4, 102, client));
        assertEquals("3:0", client.next());
        // Only the holder's release frees the lock; after it, 102 is granted.
        service.send(message(5, 101, null));
        service.send(message(4, 102, client));
        assertEquals("3:1", client.next());
    }

    @Test
    public void serviceReplaysBroadcastsAndTellsLateClientsItIsPaused() throws Exception {
        Messenger service = service();
        Client first = new Client();
        Client second = new Client();
        // What no handler takes, and an update for a namespace no dispatcher has, are dropped.
        service.send(message(9, 0, first));
        Message update = message(1, 0, null);
        update.getData().putSerializable("", new Object[] {"b"});
        service.send(update);
        service.send(message(2, 101, first));
        // The "4" comes first because code 9 and the unplaced update sent nothing back.
        assertEquals("4", first.next());
        // Code 3 reaches every registered client as a 2, and the service keeps it to replay to
        // later registrations after their 4.
        service.send(message(3, 0, null));
        assertEquals("2", first.next());
        service.send(message(2, 102, second));
        assertEquals("4", second.next());
        assertEquals("2", second.next());
        // The second registration sends first nothing more, so a 100 ms poll comes back empty.
        assertNull(first.got.poll(100, TimeUnit.MILLISECONDS));
        // A paused service answers each registration with 4 then 5 (one client here: the host hands the
        // same Message object to every in-process Messenger).
        service = service();
        service.send(message(2, 101, first));
        assertEquals("4", first.next());
        // The pause reaches the already registered first as a 5.
        service.send(message(6, 0, null));
        assertEquals("5", first.next());
        service.send(message(2, 102, second));
        assertEquals("4", second.next());
        assertEquals("5", second.next());
    }
}
