package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class UrlListManager implements SnapshotStore {
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};
    static final String TAG = UrlListManager.class.getSimpleName();
    Map<String, Set<String>> experiments = Collections.emptyMap();
    final ApiClient clock;
    final ExecutorService executor;
    final ActivityLifecycleHandler fileStore;
    ExperimentContextSource listener;
    private final ExperimentStateObserver lifecycleHelper;
    private final SdkEnvironment prefs;
    private final EventHub eventBus;
    private EventDispatcher experimentsSource;

    // Reverses the XOR encoding applied to string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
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
        return new String(chars).intern();
    }

    public EventTarget getStateObserver() {
        return this.lifecycleHelper;
    }

    public synchronized void setListener(ExperimentContextSource listener) {
        this.listener = listener;
    }

    public UrlListManager(JsonFileStore clockSource, SdkEnvironment prefs, ApiClient eventDispatcher, ActivityLifecycleHandler loader, ExecutorService executor) {
        this.eventBus = new EventHub(this, clockSource, prefs);
        this.clock = eventDispatcher;
        this.lifecycleHelper = new ExperimentStateObserver(this, null);
        this.prefs = prefs;
        this.executor = executor;
        this.fileStore = loader;
        this.eventBus.addListener(EventHub.STORE_EVENTS, new ExperimentEventHandler(this, true));
        this.eventBus.addListener(EventHub.ENVIRONMENT_EVENTS, new ExperimentEventHandler(this, false));
        try {
            this.experimentsSource = new DispatcherBuilder(this).withMethod(STRINGS[2], UrlListManager.class.getDeclaredMethod("", Map.class)).build(prefs.getStorage());
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(TAG, STRINGS[3], e);
        }
        refresh();
    }

    @Override // com.apptimize.SnapshotStore
    public synchronized long getLastUpdated() {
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
        if (this.experimentsSource != null) this.experimentsSource.recordTimestamp(getLastUpdated());
    }

    private synchronized void storeExperiments(Map<String, Set<String>> experiments) {
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        if (this.experimentsSource != null) this.experimentsSource.trackEvent(STRINGS[0], getLastUpdated(), this.experiments);
    }

    public synchronized void putExperiment(String key, Set<String> experiment) {
        Map<String, Set<String>> copy = new HashMap<>(this.experiments);
        copy.put(key, experiment);
        storeExperiments(copy);
    }

    private synchronized void retainExperiments(Set<String> ids) {
        Map<String, Set<String>> copy = new HashMap<>(this.experiments);
        copy.keySet().retainAll(ids);
        storeExperiments(copy);
    }

    public synchronized Map<String, Set<String>> getExperiments() {
        return this.experiments;
    }

    public UrlListProvider newEditor() {
        return new UrlListProvider(this);
    }

    static Set<String> evaluate(ConfigEvent parser, ExperimentContext userState) {
        try {
            UrlCollector collector = new UrlCollector(userState);
            if (parser.accept(new CollectorVisitor(collector))) {
                throw new ConfigException(STRINGS[1]);
            }
            return UrlCollector.getCollected(collector);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void retainExperiments(UrlListManager manager, Set<String> ids) {
        manager.retainExperiments(ids);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
