/*
 * Keeps a map from list URL to its set of ids under the instance lock; the map is replaced whole
 * on every change and never edited in place. putExperiment and retainExperiments copy the map,
 * change the copy and store it, and each store sends the map and its checksum through the
 * dispatcher. The constructor builds the EventHub over this manager, adds the hub's two handlers,
 * and only then calls refresh.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class UrlListManager implements SnapshotStore {
    /**
     * Filled at class load. Index 0 is the event name, 1 an error message, 2 a method name and 3 a
     * log message, as used below.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};
    static final String TAG = UrlListManager.class.getSimpleName();
    /**
     * Starts empty and, within this class, is only replaced by an unmodifiable copy, so a map
     * already returned by getExperiments never changes afterwards.
     */
    Map<String, Set<String>> experiments = Collections.emptyMap();
    final ApiClient apiClient;
    final ExecutorService executor;
    final ActivityLifecycleHandler activityHandler;
    ExperimentContextSource contextSource;
    private final ExperimentStateObserver stateObserver;
    private final SdkEnvironment environment;
    private final EventHub eventBus;
    /**
     * Stays null if the method lookup in the constructor fails; every use below checks for null.
     */
    private EventDispatcher dispatcher;

    // Reverses the XOR encoding applied to string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles every five characters by index. XOR with the same key undoes itself,
            // so decoding twice gives back the input.
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    public EventTarget getStateObserver() {
        return this.stateObserver;
    }

    public synchronized void setContextSource(ExperimentContextSource contextSource) {
        this.contextSource = contextSource;
    }

    public UrlListManager(JsonFileStore store, SdkEnvironment environment, ApiClient apiClient, ActivityLifecycleHandler activityHandler, ExecutorService executor) {
        // The hub is built first so that listeners can be added to it; it receives this manager
        // before construction has finished.
        this.eventBus = new EventHub(this, store, environment);
        this.apiClient = apiClient;
        this.stateObserver = new ExperimentStateObserver(this, null);
        this.environment = environment;
        this.executor = executor;
        this.activityHandler = activityHandler;
        // Both handlers are added before refresh at the end of the constructor, so they are in
        // place when the hub is flushed.
        this.eventBus.addListener(EventHub.STORE_EVENTS, new ExperimentEventHandler(this, true));
        this.eventBus.addListener(EventHub.ENVIRONMENT_EVENTS, new ExperimentEventHandler(this, false));
        // A failed lookup is logged and construction goes on without a dispatcher.
        try {
            this.dispatcher = new DispatcherBuilder(this).withMethod(STRINGS[2], UrlListManager.class.getDeclaredMethod("", Map.class)).build(environment.getWorker());
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(TAG, STRINGS[3], e);
        }
        // Runs last, once every field has been set.
        refresh();
    }

    @Override // com.apptimize.SnapshotStore
    public synchronized long getLastUpdated() {
        // A value that ChecksumUtil derives from the current map, not a clock time.
        return ChecksumUtil.checksum(this.experiments);
    }

    @Override // com.apptimize.SnapshotStore
    public synchronized void refresh() {
        this.eventBus.flush();
    }

    @Override // com.apptimize.SnapshotStore
    public void start() {
        this.eventBus.start();
    }

    @Override // com.apptimize.SnapshotStore
    public void persistTimestamp() {
        // Does nothing when there is no dispatcher.
        if (this.dispatcher != null) this.dispatcher.recordTimestamp(getLastUpdated());
    }

    private synchronized void storeExperiments(Map<String, Set<String>> experiments) {
        // A shallow copy: the map is new and read-only, but the id sets inside it are the caller's
        // own objects.
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        // Every store sends the name at STRINGS[0], the new checksum and the new map, even when
        // nothing has changed.
        if (this.dispatcher != null) this.dispatcher.trackEvent(STRINGS[0], getLastUpdated(), this.experiments);
    }

    /**
     * Adds or replaces one entry. For example, {a=[x]} with putExperiment(b, [y]) gives {a=[x],
     * b=[y]}, and putExperiment(a, [z]) gives {a=[z]}.
     */
    public synchronized void putExperiment(String key, Set<String> experiment) {
        Map<String, Set<String>> copy = new HashMap<>(this.experiments);
        copy.put(key, experiment);
        storeExperiments(copy);
    }

    private synchronized void retainExperiments(Set<String> ids) {
        Map<String, Set<String>> copy = new HashMap<>(this.experiments);
        // Drops every key that is not in ids. For example, {a, b} kept against {b, c} leaves {b},
        // and an empty ids clears the map.
        copy.keySet().retainAll(ids);
        storeExperiments(copy);
    }

    public synchronized Map<String, Set<String>> getExperiments() {
        // Returns the stored read-only map itself. Later changes replace the map rather than alter
        // it, so what the caller holds stays a fixed snapshot.
        return this.experiments;
    }

    public UrlListProvider newEditor() {
        // Each call returns a new editor over this manager.
        return new UrlListProvider(this);
    }

    /**
     * Walks the parsed config with a CollectorVisitor and returns every string its conditions
     * collect for this user state. If accept returns true, a ConfigException is thrown instead.
     */
    static Set<String> evaluate(ConfigEvent parser, ExperimentContext userState) {
        try {
            UrlCollector collector = new UrlCollector(userState);
            if (parser.accept(new CollectorVisitor(collector))) {
                throw new ConfigException(STRINGS[1]);
            }
            return UrlCollector.getCollected(collector);
        } catch (Throwable thrown) {
            // Every throwable, including the ConfigException just above, is rethrown as it is,
            // unwrapped, even when it is a checked exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Gives other classes in the package a static route to the private retainExperiments.
     */
    static void retainExperiments(UrlListManager manager, Set<String> ids) {
        manager.retainExperiments(ids);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
