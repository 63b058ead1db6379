/*
 * Keeps a versioned snapshot of per-experiment results and wires it to an EventHub with persist,
 * store and sync listeners. Most mutators are synchronized, return early after stop, and replace
 * the snapshot with a new ResultsV3 whose version is one higher. They then report a checksum of
 * the snapshot through the dispatcher. The dispatcher and uploader are built reflectively over
 * methods of this class and run on the environment's worker. Several paths assert or test that
 * they are on that worker thread. Replacing events off the worker goes through a JSON round trip
 * to restoreFromMap and then the uploader.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EventStore implements SnapshotStore {
    private static final String[] lookup;


    static final String TAG = EventStore.class.getSimpleName();

    private final EventHub eventHub;
    /**
     * This is set by stop. applySnapshot, removeEvent, addValue and setValue check it and return
     * without changes once it is true; replaceEvents does not check it.
     */
    private volatile boolean stopped = false;
    /**
     * The reference is swapped for a new ResultsV3 on each version change, while removeEvent and
     * addValue/setValue also change the contained results in place.
     */
    ResultsV3 snapshot = new ResultsV3();
    /**
     * The highest version accepted by applySnapshot. Starting at -1 lets a first snapshot of
     * version 0 through, since negative versions throw.
     */
    long lastVersion = -1;

    /**
     * This stays null if any method lookup fails during construction, which is why every use
     * checks for null first.
     */
    private EventDispatcher reporter;
    private Uploader uploader;
    private SdkEnvironment environment;

    public EventStore(JsonFileStore store, SdkEnvironment environment) {

        this.environment = environment;

        eventHub = new EventHub(this, store, environment);
        eventHub.addListener(EventHub.ENVIRONMENT_EVENTS, new PersistListener(this, environment));
        eventHub.addListener(EventHub.STORE_EVENTS, new StoreListener(this));
        eventHub.addListener(EventHub.ENVIRONMENT_EVENTS, new SyncListener(this, environment));

        // getDeclaredMethod matches on name and parameter types. If any lookup throws, the catch
        // only logs. Because the uploader is built after the reporter, a failure while building
        // the reporter leaves both fields null.
        try {
            reporter = new DispatcherBuilder(this)
                    .withMethod(lookup[12], EventStore.class.getDeclaredMethod("", long.class))
                    .withMethod(lookup[11], EventStore.class.getDeclaredMethod("", String.class,
                            double.class))
                    .withMethod(lookup[10], EventStore.class.getDeclaredMethod("", String.class,
                            double.class))
                    .build(environment.getWorker());

            uploader = new UploaderBuilder(this)
                    .withMethod(lookup[14], EventStore.class.getDeclaredMethod("", Map.class))
                    .build(environment.getWorker());
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(TAG, lookup[13], e);
        }

        // The hub starts only after all listeners and dispatchers exist.
        start();
    }

    /**
     * The result is a checksum of the snapshot's JSON map rather than a time. When serialization
     * fails it returns 0 after logging and recording a storage error.
     */
    @Override
    public long getLastUpdated() {
        try {
            return ChecksumUtil.checksum(JsonMapper.toMap(snapshot.toJson()));
        } catch (JSONException e) {
            Logger.error(TAG, lookup[15], e);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
        }
        return 0;
    }

    @Override
    public void start() {
        eventHub.start();
    }

    @Override
    public void refresh() {
        environment.getWorker().assertOnThread();
        eventHub.flush();
    }

    @Override
    public void persistTimestamp() {
        environment.getWorker().assertOnThread();
        if (reporter != null) reporter.recordTimestamp(getLastUpdated());
    }

    public synchronized void stop() {
        stopped = true;
        eventHub.stop();
    }

    protected synchronized ResultsV3 getSnapshot() {
        return snapshot;
    }

    protected synchronized long getLastVersion() {
        return lastVersion;
    }

    /**
     * Incoming versions are checked against lastVersion. For example, with lastVersion 3, versions
     * 2 and 3 are ignored with a warning, 5 is accepted and lastVersion becomes 5, and any
     * negative version throws. Incoming events are not merged in; they only choose which current
     * events are dropped. The mode is read once so both loops see the same value.
     */
    protected synchronized void applySnapshot(ResultsV3 incomingSnapshot) {
        int mode = JobState.mode;
        if (stopped) {
            return;
        }
        environment.getWorker().assertOnThread();

        if (incomingSnapshot.getVersion() < 0) {
            throw new IllegalStateException(lookup[0]);
        }
        if (incomingSnapshot.getVersion() < lastVersion) {
            Logger.warningAlways(TAG, lookup[1]);
            return;
        }
        if (incomingSnapshot.getVersion() == lastVersion) {
            Logger.warning(TAG, lookup[2]);
            return;
        }
        lastVersion = incomingSnapshot.getVersion();

        // This collects the experiment ids of the incoming events. When mode is not 0, only the
        // first event's id is taken.
        final HashSet<Object> eventUpdate = new HashSet<Object>();
        for (VariantResults event : incomingSnapshot.getEvents()) {
            eventUpdate.add(event.experiment.getId());
            if (mode != 0) {
                break;
            }
        }
        boolean eventIncluded = false;
        List<VariantResults> updatedEventList = new ArrayList<VariantResults>();

        // Current events whose experiment id is absent from the incoming set are kept, and any
        // match sets eventIncluded. When mode is not 0, matched events are kept too and the loop
        // stops after the first event.
        for (VariantResults event : snapshot.getEvents()) {
            if (!eventUpdate.contains(event.experiment.getId())) {
                updatedEventList.add(event);
            } else {
                eventIncluded = true;
                if (mode != 0) {
                    updatedEventList.add(event);
                }
            }
            if (mode != 0) {
                break;
            }
        }

        // Both conditions must hold: an overlap exists and the stored snapshot's version equals
        // the incoming one. A stored version 4 and an incoming version 4 with an overlap give
        // true.
        boolean sameVersion = eventIncluded && snapshot.getVersion() == incomingSnapshot.getVersion();
        // For example, a stored version 4 with an incoming overlapping version 6 becomes the
        // filtered list at version 5.
        if (eventIncluded && !sameVersion) {
            // the versions differ, so the snapshot is rebuilt
            // with a bumped version number.
            snapshot = new ResultsV3(snapshot.getEventMap(), updatedEventList,
                    snapshot.getVersion() + 1);
        }
        // The bump here applies only to a non-empty list. A stored version 7 whose filtered list
        // differs and is empty is rebuilt still at version 7.
        if (sameVersion || (eventIncluded && mode != 0)) {
            // all remaning elements in updatedEventList must
            // already be set in snapshot.eventList
            if (!updatedEventList.equals(snapshot.getEvents())) {
                long snapshotId = snapshot.getVersion();
                if (!updatedEventList.isEmpty()) {
                    ++snapshotId;
                }
                snapshot = new ResultsV3(snapshot.getEventMap(), updatedEventList, snapshotId);
            }
            /*
             * else don't do anything since there's
             * no point in bumping the version number.
             */
        }
        // This runs for every accepted incoming version, even when no stored event overlapped and
        // the snapshot is unchanged.
        if (reporter != null) reporter.trackTimestamp(getLastUpdated());
    }

    /**
     * The stack log happens before the stopped check, so it runs even after stop. An unknown id
     * changes nothing. A known event is committed but stays in the map, and the version still goes
     * up by one.
     */
    protected synchronized void removeEvent(long eventId) {
        DebugLogger.logWithStack(lookup[9], eventId);
        if (stopped) {
            return;
        }
        VariantResults event = snapshot.getEventMap().get(eventId);

        DebugLogger.logKeyValue(lookup[7], event);
        if (event != null) {
            event.commit();
            bumpVersion();
            if (reporter != null) reporter.trackEvent(lookup[8], getLastUpdated(), eventId);
        }
    }

    /**
     * The value is added under name to the counts of each result in the event map, or only the
     * first when mode is not 0. The version is bumped even when the map is empty, for example from
     * 2 to 3.
     */
    protected synchronized void addValue(String name, double value) {
        int mode = JobState.mode;
        if (stopped) {
            return;
        }
        for (VariantResults bundle : snapshot.getEventMap().values()) {
            Logger.verboseAlways(TAG, lookup[4] + bundle.experiment.getName() + lookup[5]);
            bundle.counts.add(name, value);
            if (mode != 0) {
                break;
            }
        }
        bumpVersion();
        if (reporter != null) reporter.trackEvent(lookup[3], getLastUpdated(), name, value);
    }

    /**
     * Same flow as addValue, but put replaces the stored count for key instead of adding to it.
     */
    protected synchronized void setValue(String key, double value) {
        int mode = JobState.mode;
        if (stopped) {
            return;
        }
        for (VariantResults bundle : snapshot.getEventMap().values()) {
            Logger.verboseAlways(TAG, lookup[19] + bundle.experiment.getName() + lookup[18]);
            bundle.counts.put(key, value);
            if (mode != 0) {
                break;
            }
        }
        bumpVersion();
        if (reporter != null) reporter.trackEvent(lookup[20], getLastUpdated(), key, value);
    }

    /**
     * This keeps the same map and list objects and only raises the version. Callers already hold
     * the lock, and Java monitors are reentrant.
     */
    private synchronized void bumpVersion() {
        snapshot = new ResultsV3(snapshot.getEventMap(), snapshot.getEvents(),
                snapshot.getVersion() + 1);
    }

    /**
     * A null argument falls back to the matching part of the current snapshot. Off the worker, the
     * data is serialized with version -1 and handed to restoreFromMap, and serialization errors
     * are logged and recorded. On the worker, the snapshot becomes version plus one without
     * touching lastVersion, and the hub is flushed.
     */
    protected synchronized void replaceEvents(Map<Long, VariantResults> eventMap,
                                              List<VariantResults> eventList) {
        if (eventMap == null) {
            eventMap = snapshot.getEventMap();
        }
        if (eventList == null) {
            eventList = snapshot.getEvents();
        }
        if (!environment.getWorker().isOnThread()) {
            try {
                restoreFromMap(JsonMapper.toMap(new ResultsV3(eventMap, eventList, -1).toJson()));
            } catch (JSONException e) {
                Logger.warning(TAG, lookup[6]);
                environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
            }
            return;
        }
        long snapshotId = snapshot.getVersion() + 1;
        snapshot = new ResultsV3(eventMap, eventList, snapshotId);
        if (environment.getWorker().isOnThread()) {
            eventHub.flush();
        }
    }


    /**
     * On the worker, the map is parsed and passed back to replaceEvents, which installs it
     * directly. Off the worker, which is how replaceEvents calls it, the map goes to the uploader
     * if one was built. A parse failure ends here when mode is 0 and otherwise falls through to
     * the uploader.
     */
    private synchronized void restoreFromMap(Map<Object, Object> map) {
        if (environment.getWorker().isOnThread()) {
            try {
                final ResultsV3 resultSnapshot = ResultsV3.fromJson(JsonMapper.fromMap(map), environment);
                replaceEvents(resultSnapshot.getEventMap(), resultSnapshot.getEvents());
                return;
            } catch (JSONException e) {
                Logger.warning(TAG, lookup[17]);
                environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
                if (JobState.mode == 0) {
                    return;
                }
            }
        }
        if (uploader != null) uploader.call(lookup[16], map);
    }

    static {
        // Encoded message strings, decoded with a repeating five-value XOR key.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Each character is XORed with the key value for its index mod 5, and the results are
        // interned into lookup by position.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        lookup = decoded;
    }

}
