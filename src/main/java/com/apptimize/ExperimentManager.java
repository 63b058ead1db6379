/*
 * Coordinates the SDK's experiment state and event reporting, working as a facade over
 * collaborators that store attributes, events, enrollments and persisted roots. Most public entry
 * points return early once shutdown has been called. Mutations run under this object's monitor,
 * and they hand state recomputation to VariantManager.syncState or sendRequest together with a
 * fresh ExperimentContext from createSnapshot. The callbacks passed into those calls route control
 * back into applyExperiments or reloadExperiments. Those methods log enrollments, update the
 * enrollment tracker, schedule persistence and then notify listeners. Listener objects are read
 * under the lock, and the listener callbacks are posted to the main thread or a background
 * priority instead of being run inline.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {

    static final String TAG = ExperimentManager.class.getSimpleName();

    /**
     * Decoded string table, filled once in the static initializer below and indexed by position
     * throughout the class for log text, map keys and reflected names.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded in place by index, so an entry's position in this array is the
        // index that code elsewhere uses to look it up.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the input string is left untouched.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five over the character position. For example, characters
            // 0, 5 and 10 all use the case-0 key, and character 7 uses the case-2 key.
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 25;
                    break;
            }
            // XOR is its own inverse, so applying the same position-based key again restores the
            // stored form.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal decoded strings share one instance in the JVM string pool.
        return new String(chars).intern();
    }

    private final UserIdentity userIdentity;

    private final StateHolder stateStore;
    final EnrollmentLogger eventLogger;
    private final DataFeed dataFeed;
    private final EventStore eventStore;
    private final PropertyStore settings;
    private final FeatureFlags featureFlags;
    private final UrlListManager urlListManager;
    private final EnrollmentTracker enrollmentTracker;
    private final String appKey;
    final Persister persister;
    private final VariantManager variantManager;
    private final Attributes localStorage;
    final boolean debugMode;

    /**
     * Whether participation may be reported through the reflected methods.
     */
    private final boolean reflectionEnabled;

    /**
     * Running sum of the deltas passed to onPendingChanged while the worker is enabled. The
     * pending state is activated only when this sum returns to exactly zero.
     */
    private int pendingCount = 0;

    /**
     * Starts as the constructor argument and is replaced only by setCustomerUserId, which skips
     * values equal to the current one.
     */
    private String customerUserId;

    private final Context context;

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;

    /**
     * Volatile so that the unsynchronized shutdown checks at the top of many methods see the flag
     * as soon as shutdown() sets it.
     */
    volatile boolean shutdown = false;

    private final TaskExecutor executor;

    private Hook hook;
    private SdkEnvironment config;

    /**
     * Copy-on-write lists let iteration run without holding this object's lock while other threads
     * add or remove entries.
     */
    List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();

    private List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners =
            new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();

    private List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();

    /**
     * Test ids forced on through addForcedExperiment. They are loaded from the stored root in the
     * constructor, passed into every state sync, and written back by persistState.
     */
    private final Set<Long> manualIds;

    // Tests whose enrollment has been recorded since the experiments were last reloaded.
    private final Set<Long> pendingIds = new HashSet<Long>();

    private boolean secure;

    /**
     * Started in the constructor. logEnrollment asks it to refresh the keys for a test's info
     * whenever maximum participation is reached.
     */
    Notifier notifier;

    /**
     * Reflected {@link Method} that receives the participation event.
     */
    private Method sendEventMethod = null;

    /**
     * Reflected {@link Method} that receives the list of participated tests.
     */
    private Method setParticipationMethod = null;

    private ClientConfigHolder configHolder;

    /**
     * Lazily built read-only results of getTestInfoMap and getInstantUpdateMap. A null value means
     * the map must be rebuilt, and the notify methods and enrollInTest set both back to null.
     */
    private Map<String, ApptimizeTestInfo> cachedTestInfo = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> cachedInstantUpdates = null;

    /**
     * Construction order matters. Reflection and the notifier are set up before the hook, and the
     * VariantManager is built before the persister attaches and the state listener is added. The
     * forced ids must be assigned before the final refreshExperiments call, because that call
     * reads manualIds.
     */
    public ExperimentManager(StateHolder stateHolder, EnrollmentLogger eventLogger, DataFeed dataFeed,
                             EventStore eventStore, PropertyStore settings, FeatureFlags featureFlags,
                             UrlListManager urlListManager, EnrollmentTracker enrollmentTracker,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentListener, List<Apptimize.OnExperimentsProcessedListener> experimentsProcessedListeners, Attributes localStorage, String sdkVersion, String appKey, String customerUserId, Map<String, Object> videoAttributes, Map<String, Object> noEditorAttributes, JsonFileStore randomSource, JsonFileStore stableRandomSource, EventTarget contextInfo, Persister persister, Context context, SdkEnvironment config, ClientConfigHolder configHolder, boolean debugMode, boolean reflectionEnabled, boolean secure) {
        this.userIdentity = config.getUserIdentity();
        this.stateStore = stateHolder;
        this.eventLogger = eventLogger;
        this.dataFeed = dataFeed;
        this.eventStore = eventStore;
        this.settings = settings;
        this.featureFlags = featureFlags;
        this.urlListManager = urlListManager;
        this.enrollmentTracker = enrollmentTracker;

        this.localStorage = localStorage;
        this.appKey = appKey;
        this.customerUserId = customerUserId;
        this.persister = persister;
        this.context = context;
        this.config = config;
        this.experimentRunListener = experimentRunListener;
        if (experimentsProcessedListeners != null) {
            this.experimentsProcessedListeners.addAll(experimentsProcessedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.debugMode = debugMode;
        this.configHolder = configHolder;
        this.reflectionEnabled = reflectionEnabled;
        this.secure = secure;

        // A serial executor, so the asynchronous requests queued by recordEventAsync run one at a
        // time.
        executor = new TaskExecutor(EventPriority.SERIAL);
        initReflection();
        notifier = new Notifier(this);
        notifier.start();

        // If the bound method cannot be found, the failure is only logged, and construction
        // carries on with hook left unset.
        try {
            hook = new HookBuilder(this)
                    .bind(strings[77], ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .build(config.getWorker());
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(TAG, strings[76], e);
        }

        urlListManager.setContextSource(new SessionProvider(this));

        // Context sources handed to VariantManager: client config, the URL list state observer,
        // and the caller's event target.
        List sources = new ArrayList();
        sources.add(new ContextProvider(configHolder));
        sources.add(urlListManager.getStateObserver());
        sources.add(contextInfo);

        this.variantManager = new VariantManager(stateHolder, randomSource,
                stableRandomSource, sources, this, configHolder, featureFlags, appKey,
                customerUserId, sdkVersion, config, urlListManager.newEditor());

        persister.attach(this);

        variantManager.addListener(new StateChangeListener(this));

        // The persisted root may be absent, for example before anything has been saved. In that
        // case the forced set starts empty.
        ExperimentRoot root = stateHolder.load();
        if (root != null) {
            manualIds = new HashSet<Long>(root.getForcedIds());
            Logger.info(TAG, strings[78] + manualIds.toString());
        } else {
            manualIds = new HashSet<Long>();
        }
        // Runs the first state sync with the caller's custom and session attributes merged into
        // settings.
        refreshExperiments(videoAttributes, noEditorAttributes);
    }

    /**
     * Sends a CUSTOMER_USER_ID_CHANGED unenrollment notice for every test enrolled in the given
     * state. A null state sends nothing.
     */
    private void unenrollAll(ExperimentState oldState) {
        if (oldState == null) {
            return;
        }

        for (Experiment experiment : oldState.getExperimentsFor(oldState.getEnrolledIds())) {
            notifyUnenrolled(experiment, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * Hands old and new states to ExperimentState.applyChanges, with a StateDiffTask bound to this
     * manager as the callback for the differences.
     */
    void diffAndNotify(ExperimentState oldState, ExperimentState newState) {
        ExperimentState.applyChanges(oldState, newState, new StateDiffTask(this));
    }

    /**
     * Attribute refresh with a no-op completion task. It is also used by the forced-experiment
     * methods, with empty maps, so that only the forced ids change.
     */
    synchronized void refreshExperiments(Map<String, Object> videoAttributes, Map<String, Object> noEditorAttributes) {
        refreshExperimentsWithListener(videoAttributes, noEditorAttributes, new NoOpTask(this));
    }

    private synchronized void refreshExperimentsWithListener(Map<String, Object> videoAttributes, Map<String, Object> noEditorAttributes, BaseTask listener) {
        // The non-short-circuit | makes sure both merges always run. With || the session
        // attributes would be skipped whenever the custom attributes changed.
        boolean reload = settings.mergeProperties(AttributeKey.CUSTOM_ATTRIBUTES, videoAttributes) | settings.mergeProperties(AttributeKey.SESSION_ATTRIBUTES, noEditorAttributes);
        ResultsV3 snapshot = eventStore.getSnapshot();
        // The reload flag and the event snapshot travel inside AttributesUpdateTask, so the
        // completion step can see whether attributes changed during this call.
        variantManager.syncState(snapshot, manualIds, secure, createSnapshot(), new AttributesUpdateTask(this, reload, snapshot, listener));
    }

    /**
     * Apply step for a new experiment state. It updates the enrollment tracker from the prior
     * state, can log the current enrollments, and forces an immediate persist when needed.
     */
    synchronized void applyExperiments(boolean sendDataToServer, ResultsV3 snapshot) {
        Logger.debug(TAG, strings[42]);
        ExperimentState oldState = getCurrentExperiments();

        if (oldState != null) {
            enrollmentTracker.update(oldState);
        }

        // Builds one EnrollmentInfo per enrolled id, in iteration order. Unknown ids get
        // placeholder info with -1 revision and phase from getEnrollmentInfo.
        if (sendDataToServer) {
            List<EnrollmentInfo> enrollmentInfoList = new LinkedList<EnrollmentInfo>();
            for (Long id : getEnrolledIds()) {
                enrollmentInfoList.add(getEnrollmentInfo(id));
            }
            eventLogger.logEnrollments(getEnrolledIds(),
                    enrollmentInfoList);
        }

        // Persists right away rather than on the normal schedule when the snapshot's version is
        // newer than the last stored version, or when the logger still holds unsent entries. For
        // example, snapshot version 5 against stored version 4 triggers it.
        if (snapshot.getVersion() > eventStore.getLastVersion()
                || eventLogger.hasPending()) {
            persister.scheduleNow();
        }
    }

    /**
     * Synchronous request through VariantManager using the current event snapshot, forced ids,
     * security flag and a fresh context, with no completion callback.
     */
    synchronized void recordEvent(
            ConfigEvent event,
            String eventType,
            String eventName,
            boolean disableResponses) {
        if (shutdown) {
            return;
        }

        variantManager.sendRequest(event, eventType, eventName, disableResponses,
                eventStore.getSnapshot(), manualIds, secure, createSnapshot(), null
        );
    }

    /**
     * Queues the same request on the serial executor, so the caller does not wait for it and does
     * not need to hold the lock.
     */
    void recordEventAsync(
            ConfigEvent event,
            String eventType,
            String eventName,
            boolean disableResponses) {
        executor.execute(new UpdateRequestTask(this, event, eventType, eventName, disableResponses));
    }

    /**
     * Like recordEvent, but goes through VariantManager.sendEvent and hands over the caller's
     * callback for completion.
     */
    public synchronized void recordEventWithCallback(ConfigEvent event, String eventType, String eventName, BaseTask callback) {
        if (shutdown) {
            return;
        }

        this.variantManager.sendEvent(event, eventType, eventName,
                eventStore.getSnapshot(), manualIds, secure, createSnapshot(), callback
        );
    }

    public synchronized void processEvent(ConfigEvent event) {
        if (shutdown) {
            return;
        }

        variantManager.startNewSession(event);
    }

    public synchronized void syncExperiments() {
        if (shutdown) {
            return;
        }

        variantManager.refresh();
    }

    /**
     * Reload step after a state change. It clears the per-reload enrollment guard, logs
     * enrollments for a version, replaces the stored event counts, merges stored attributes, then
     * persists and notifies.
     */
    synchronized void reloadExperiments(boolean sendDataToServer, ResultsV3 snapshot) {
        // Clearing here lets enrollInTest and enrollTest record each test's enrollment again once
        // per reload.
        pendingIds.clear();

        List<EnrollmentInfo> enrollmentInfoList = new LinkedList<EnrollmentInfo>();
        for (Long id : getEnrolledIds()) {
            enrollmentInfoList.add(getEnrollmentInfo(id));
        }

        // Version -1 is logged when data is going to the server. Otherwise the version is the type
        // taken from the current root's metadata, so a current root is required on this path.
        if (sendDataToServer) {
            eventLogger.logEnrollmentsForVersion(-1, getEnrolledIds(), enrollmentInfoList);
        } else {
            int version = getCurrentState().getMetaData().getType();
            eventLogger.logEnrollmentsForVersion(version,
                    getEnrolledIds(),
                    enrollmentInfoList);
        }

        enrollmentTracker.update(
                getCurrentExperiments());
        // The event store is overwritten with the counts and values carried by the snapshot, not
        // merged with them.
        eventStore.replaceEvents(snapshot.getEventCounts(), snapshot.getEventValues());

        Map<String, Object> noEditorAttributes;
        // A failure reading local storage is logged and treated as an empty map, so the reload
        // still completes.
        try {
            noEditorAttributes = localStorage.getValues();
        } catch (RuntimeException e) {
            Logger.error(TAG, strings[79], e);
            noEditorAttributes = new HashMap<String, Object>();
        }

        // Enrollments are logged a second time only if merging the stored attributes actually
        // changed settings.
        if (settings.mergeProperties(AttributeKey.STORED_ATTRIBUTES, noEditorAttributes)) {
            eventLogger.logEnrollments(
                    getEnrolledIds(),
                    enrollmentInfoList);
        }

        persister.schedule();
        notifyListenersAsync();
        notifyExperimentsProcessedListeners();
    }

    /**
     * Posts the state listeners' notification task at background priority rather than running it
     * on the caller's thread.
     */
    synchronized final void notifyListenersAsync() {
        EventPriority.BACKGROUND.submit(new ListenersNotifyTask(this));
    }

    /**
     * Invalidates both caches and copies the listener list while holding the lock. The main-thread
     * post happens after the lock is released, and it uses the copy, so later additions or
     * removals don't affect this round.
     */
    final void notifyExperimentsProcessedListeners() {
        List<Apptimize.OnExperimentsProcessedListener> listenersCopy;
        synchronized (this) {
            Logger.verbose(TAG,
                    strings[50]);
            cachedTestInfo = null;
            cachedInstantUpdates = null;
            listenersCopy = new LinkedList<Apptimize.OnExperimentsProcessedListener>(
                    experimentsProcessedListeners
            );
        }
        DeviceInfoUtils.runOnMainThread(new ExperimentsProcessedNotifier(this, listenersCopy));
    }

    /**
     * Invalidates the caches under the lock and reads the enrollment listener there. If no
     * listener is set, it returns without building test info. Otherwise the callback is posted to
     * the main thread.
     */
    void notifyUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason unenrollmentReason) {
        final Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            Logger.verbose(TAG, strings[72]);
            cachedTestInfo = null;
            cachedInstantUpdates = null;
            listener = this.enrollmentListener;
        }
        if (listener == null) {
            return;
        }
        final ApptimizeTestInfo testInfo = toTestInfo(experiment);
        DeviceInfoUtils.runOnMainThread(new UnenrollmentNotifyTask(this, listener, testInfo, unenrollmentReason));
    }

    /**
     * Same pattern as notifyUnenrolled, but posts an enrollment notice for the experiment.
     */
    void notifyEnrolled(Experiment experiment) {
        final Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            Logger.verbose(TAG, strings[35]);
            cachedTestInfo = null;
            cachedInstantUpdates = null;
            listener = this.enrollmentListener;
        }

        if (listener == null) {
            return;
        }
        final ApptimizeTestInfo testInfo = toTestInfo(experiment);
        DeviceInfoUtils.runOnMainThread(new EnrolledNotifyTask(this, listener, testInfo));
    }

    /**
     * Gathers the current attribute, device, feature-flag, list-feed, experiment-set and
     * client-config views into one context. The version is 0 when there is no current root, and
     * otherwise the metadata type.
     */
    final synchronized ExperimentContext createSnapshot() {
        int version = 0;

        if (getCurrentState() != null) {
            version = getCurrentState().getMetaData().getType();
        }

        return new ExperimentContext(localStorage, getAttributes(), getDeviceAttributes(), getFeatureFlags(), getListFeeds(), getExperimentSets(), configHolder.getResult(), version);
    }

    /**
     * Each forced-id change resyncs state with empty attribute maps and then writes the forced set
     * into the stored root.
     */
    public synchronized void addForcedExperiment(Long id) {
        if (shutdown) {
            return;
        }

        manualIds.add(id);
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        persistState();
    }

    public synchronized void removeForcedExperiment(Long id) {
        if (shutdown) {
            return;
        }

        manualIds.remove(id);
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        persistState();
    }

    public synchronized void clearForcedExperiments() {
        if (shutdown) {
            return;
        }

        manualIds.clear();
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        persistState();
    }

    public synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Saves a copy of the stored root with the current forced ids. If no root has been stored yet,
     * it logs an error and saves nothing.
     */
    public synchronized void persistState() {
        if (shutdown) {
            return;
        }

        ExperimentRoot oldRoot = stateStore.load();

        if (oldRoot == null) {
            Logger.error(TAG, strings[61]);
            return;
        }

        ExperimentRoot newRoot = oldRoot.withForcedIds(manualIds);
        stateStore.save(newRoot);
    }

    /**
     * Same load-modify-save pattern, writing the user id and anonymous id from the config's user
     * identity.
     */
    public synchronized void persistUserState() {
        if (shutdown) {
            return;
        }

        ExperimentRoot oldRoot = stateStore.load();

        if (oldRoot == null) {
            Logger.error(TAG, strings[0]);
            return;
        }

        ExperimentRoot newRoot = oldRoot.withUser(userIdentity.getUserId(), userIdentity.getAnonymousId());
        stateStore.save(newRoot);
    }

    /**
     * Returns null when no root is stored.
     */
    public synchronized Long getCurrentVersion() {
        ExperimentRoot root = stateStore.load();
        if (root != null) {
            return root.getVersion();
        } else {
            return null;
        }
    }

    /**
     * When the worker is disabled, the delta is forwarded through the hook. Otherwise it is added
     * to pendingCount, and a total of zero activates the pending state. For example, deltas +1,
     * +1, -1, -1 activate only after the fourth call.
     */
    private void onPendingChanged(Integer integer) {
        Logger.debugRemote(TAG, strings[75] + integer);

        if (!config.getWorker().isEnabled())
            this.hook.call(strings[74], integer);
        else {
            pendingCount += integer;

            Logger.debugRemote(TAG, strings[73] + pendingCount);

            if (pendingCount == 0) {
                synchronized (this) {
                    variantManager.activatePendingState();
                }
            }
        }
    }

    VariantManager getVariantManager() {
        return variantManager;
    }

    /**
     * Registers an ObservableListener bound to this manager on the given observable.
     */
    public void registerListener(Observable observer) {
        observer.addListener(new ObservableListener(this));
    }

    public void enqueueItems(List<Version> items) {
        if (shutdown) {
            return;
        }

        eventLogger.enqueue(items);
    }

    public void dequeueItems(List<Version> items) {
        if (shutdown) {
            return;
        }

        eventLogger.dequeue(items);
    }

    /**
     * Looks the name up first in the enrolled experiments map, then in the variants map, which is
     * logged differently for forced tests. Both lookups are skipped when there is no state. The id
     * of the test mapped to the name is recorded first, so the finally block can report the access
     * after the lock is released, whichever value is returned.
     */
    public AttributeValue getVariable(String name) {
        if (shutdown) {
            return null;
        }
        Long enrolledTestId = null;
        try {
            synchronized (this) {
                ExperimentState experiments = this.getCurrentExperiments();
                if (experiments == null) {
                    return null;
                }
                enrolledTestId = experiments.getExperimentIds().get(name);
                AttributeValue value = experiments.getExperiments().get(name);
                if (value != null) {
                    return value;
                }
                value = experiments.getVariants().get(name);
                if (value != null) {
                    if (value instanceof ForcedTest) {
                        Logger.verbose(TAG, strings[46] + KeyFormatter.format(name)
                                + strings[49]);
                    } else {
                        Logger.verbose(TAG, strings[48] + KeyFormatter.format(name)
                                + strings[47]);
                    }
                }
                return value;
            }
        } finally {
            if (enrolledTestId != null) {
                notifyTestAccessed(enrolledTestId.longValue());
            }
        }
    }

    /**
     * Runs every registered event listener on the calling thread. Callers in this class do not
     * always hold the lock while doing so.
     */
    private void notifyTestAccessed(long testId) {
        for (EventListener listener : eventListeners) {
            listener.onTestAccessed(testId);
        }
    }

    private void notifyEvent(String eventName, EventData eventType, Map<String, Object> eventData) {
        for (EventListener listener : eventListeners) {
            listener.onEvent(eventName, eventType, eventData);
        }
    }

    /**
     * Reads the listeners and resolves test info while holding the lock. When maximum
     * participation is reached, it reports participation and refreshes the notifier keys for both
     * keyFor variants of the test. The run callbacks are then posted to the main thread. It does
     * nothing when no state exists yet, and builds no info unless the root metadata is a
     * ConfigEvent.
     */
    private void logEnrollment(Long testId, boolean maxParticipation) {
        Experiment experiment = null;
        Apptimize.OnExperimentRunListener tempExpListener;
        Apptimize.OnTestRunListener tempTestListener;
        ApptimizeTestInfo testInfo = null;
        synchronized (this) {
            ExperimentState experiments = this.getCurrentExperiments();
            if (experiments == null) {
                // Client hasn't received any tests yet.
                return;
            }

            tempExpListener = this.experimentRunListener;
            tempTestListener = this.testRunListener;
            MetaData data = experiments.getRoot().getMetaData();
            if (data instanceof ConfigEvent) {
                ConfigEvent metaData = (ConfigEvent) data;

                experiment = metaData.getExperiment(testId);
                testInfo = toTestInfo(experiment);

                if (maxParticipation) {
                    notifyParticipation(experiment);
                    Set entitiesToUpdate = new HashSet();

                    entitiesToUpdate.add(
                            Notifier.keyFor(testInfo, false)
                    );
                    entitiesToUpdate.add(
                            Notifier.keyFor(testInfo, true)
                    );
                    notifier.refresh(entitiesToUpdate);
                }
            }
        }
        if (experiment != null) {
            DebugLog.log(strings[69]
                    + maxParticipation + strings[70] +
                    (tempExpListener == null ? strings[68] : strings[71])
                    + " " + experiment.getId() + "" + experiment.getTestName() + ""
                    + experiment.getVariantName());
            if (tempExpListener != null) {
                DeviceInfoUtils.runOnMainThread(new ExperimentRunNotifyTask(this, tempExpListener, experiment, maxParticipation));
            }
        }

        if (testInfo != null && tempTestListener != null) {
            DeviceInfoUtils.runOnMainThread(new TestRunNotifyTask(this, tempTestListener, testInfo, maxParticipation));
        }
    }

    /**
     * Handles enrollment by variable name. It needs a state, a test id mapped to the name, the
     * test in the current config, and the name among the enrolled experiments. Participation is
     * logged on every call, but the enrollment event, participation attributes and persistence
     * happen only once per reload.
     */
    public synchronized void enrollInTest(final String variableName) {
        if (shutdown) {
            return;
        }

        Logger.verbose(TAG, strings[60]);
        cachedTestInfo = null;
        cachedInstantUpdates = null;
        final ExperimentState state = getCurrentExperiments();
        if (state == null) {
            return;
        }
        final Long testId = state.getExperimentIds().get(variableName);
        if (testId == null) {
            return;
        }
        // findTest prefers VariantManager's current event and falls back to the snapshot's root.
        final Experiment experiment = findTest(testId);
        if (experiment == null) {
            return;
        }

        if (state.getExperiments().containsKey(variableName)) {

            boolean maxParticipation = enrollmentTracker.recordParticipation(testId, experiment.getPhase());
            logEnrollment(testId, maxParticipation);

            // Avoid recording the events multiple times if the developer calls enrollInTest for
            // multiple variables from the same test.
            if (!pendingIds.add(testId)) {
                return;
            }

            if (DebugLog.sink != null) {
                DebugLog.log(strings[59] + testId + "" + experiment.getTestName() + ""
                        + experiment.getVariantName());
            }

            // Clears any stored event for this test before the enrollment is logged.
            eventStore.removeEvent(testId);

            eventLogger.logEnrollment(getEnrollmentInfo(testId));
            recordEnrollment(testId);
            persister.schedule();
        }
    }

    /**
     * Looks the test up in the current event root, or else in the current snapshot's root. It
     * returns null when no root is found or the metadata is not a ConfigEvent.
     */
    private Experiment findTest(long id) {
        ExperimentRoot root = variantManager.getCurrentEvent();
        if (root == null) {
            root = getCurrentExperiments()
                    .getRoot();
        }
        if (root == null) {
            return null;
        }
        MetaData format = root.getMetaData();
        if (!(format instanceof ConfigEvent)) {
            return null;
        }
        ConfigEvent metaData = (ConfigEvent) format;
        return metaData.getExperiment(id);
    }

    EnrollmentInfo getEnrollmentInfo(long testId) {
        Experiment test = findTest(testId);
        if (test == null) {
            // An unknown test still produces an info record, with -1 as both revision and phase.
            return new EnrollmentInfo(testId, -1L, -1L);
        }
        return new EnrollmentInfo(test.getId(), test.getRevision(), test.getPhase());
    }

    /**
     * Writes the test's phase under two participation keys, one from the id and revision and one
     * from the test id and revision. For example, id 12 with revision 3 gives key "123". Tests
     * with phase -1 and tests that cannot be found are skipped.
     */
    private void recordEnrollment(long testId) {
        Experiment test = findTest(testId);
        if (test == null) {
            return;
        }
        if (test.getPhase() == -1) {
            return;
        }

        String specificKey = testId + "" + test.getRevision();
        String generalKey = test.getTestId() + "" + test.getRevision();

        // If either key is missing, both keys are written. Only when both already exist is the
        // write skipped.
        if (settings.getValue(AttributeKey.PARTICIPATION, specificKey) == null
                || settings.getValue(AttributeKey.PARTICIPATION, generalKey) == null) {
            Logger.debug(TAG, strings[2] + specificKey + strings[5]
                    + generalKey + strings[4] + test.getPhase());

            setAttribute(AttributeKey.PARTICIPATION, specificKey, new Integer(test.getPhase()));
            setAttribute(AttributeKey.PARTICIPATION, generalKey, new Integer(test.getPhase()));
        } else {
            Logger.debug(TAG, strings[3]);
        }
    }

    /**
     * Enrollment by test id. A repeat within the same reload only re-runs logEnrollment, without
     * maximum participation, when the test is enrolled, and that path returns before the finally
     * block, so no access notice is sent. The first call logs the enrollment, records
     * participation and persistence for enrolled tests, and always reports the access.
     */
    public void enrollTest(long testId) {
        if (shutdown) {
            DebugLogger.logMessage(strings[10] + testId);
            return;
        }

        DebugLogger.logMessage(strings[11] + testId);
        synchronized (this) {
            if (!pendingIds.add(testId)) {
                DebugLogger.logKeyValue(
                        strings[14], testId);
                if (getEnrolledIds().contains(testId)) {
                    DebugLogger.logKeyValue(
                            strings[13], testId);
                    logEnrollment(testId, false);
                }

                return;
            }
        }
        // Second lock section. The pending guard above has already been updated, so a concurrent
        // second caller takes the early return.
        try {
            synchronized (this) {
                eventStore.removeEvent(testId);

                if (getEnrolledIds().contains(testId)) {
                    DebugLogger.logKeyValue(
                            strings[12], testId);

                    eventLogger.logEnrollment(getEnrollmentInfo(testId));
                    Experiment test = findTest(testId);
                    // Defaults to false when the test is missing from the current config, so
                    // participation is not recorded for it.
                    boolean maxParticipation = false;
                    if (test != null) {
                        maxParticipation = enrollmentTracker.recordParticipation(testId, test.getPhase());
                    }
                    logEnrollment(testId, maxParticipation);
                    recordEnrollment(testId);
                }

                persister.schedule();
            }
        } finally {
            notifyTestAccessed(testId);
        }
    }

    /**
     * Adds the value to the stored total for the name, logs it as a user event with the value in
     * its data, notifies listeners, and schedules persistence.
     */
    public void logValue(String name, double value) {
        if (this.shutdown) {
            return;
        }

        synchronized (this) {
            eventStore.addValue(name, value);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(strings[45], value);
            eventLogger.logEvent(name, EventData.USER_EVENT, eventData);
            notifyEvent(name, EventData.USER_EVENT, eventData);
            persister.schedule();
        }
    }

    public void logEvent(String name) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            // A plain event counts as an increment of 1.0 with empty event data.
            eventStore.addValue(name, 1.0);
            HashMap<String, Object> map = new HashMap<String, Object>();
            eventLogger.logEvent(name, EventData.USER_EVENT, map);
            notifyEvent(name, EventData.USER_EVENT, map);
            persister.schedule();
        }
    }

    /**
     * Listener notification happens before the lock is taken. The stored count is keyed by the
     * type's prefix plus the name built by buildEventName. Diagnostic and internal events are
     * logged but not counted.
     */
    public void logEventWithType(String name, EventData type, Map<String, Object> eventData) {
        if (shutdown) {
            return;
        }

        if (DebugLog.sink != null) {
            DebugLog.log(strings[15] + type + strings[17] + (name == null ? strings[18] : name) + "");
        }

        // The debug line above runs before this check, so a null name is still reported there
        // before the exception is thrown.
        if (name == null) {
            throw new NullPointerException(strings[16]);
        }

        notifyEvent(name, type, eventData);

        synchronized (this) {
            if (type != EventData.DIAGNOSTIC && type != EventData.INTERNAL) {
                eventStore.addValue(type.getV3Prefix() + buildEventName(name, type, eventData), 1.0);
            }
            eventLogger.logEvent(name, type, eventData);
            persister.schedule();
        }
    }

    /**
     * For composite and detailed types, the event name is replaced by a code put together from up
     * to three optional parts of the event data. A separator is added before a part only when
     * earlier text exists. Other types return the name unchanged, and a composite event whose data
     * has none of the parts gives an empty code.
     */
    private static String buildEventName(String name, EventData type, Map<String, Object> eventData) {
        if (type == EventData.COMPOSITE || type == EventData.DETAILED) {
            String code = "";
            if (eventData.containsKey(strings[34])) {
                code += eventData.get(strings[32]);
            }

            // Only one of the two middle branches can contribute, chosen by which marker value the
            // event data carries.
            if (strings[26].equals(eventData.get(strings[28]))) {
                if (eventData.containsKey(strings[21])) {
                    if (code.length() > 0) {
                        code += strings[27];
                    }
                    code += eventData.get(strings[30]);
                }
            } else if (strings[24].equals(eventData.get(strings[19]))
                    && eventData.containsKey(strings[25])) {
                if (code.length() > 0) {
                    code += strings[33];
                }
                code += eventData.get(strings[20]);
            }

            if (eventData.containsKey(strings[31])) {
                if (code.length() > 0) {
                    code += strings[23] + eventData.get(strings[29]) + "";
                } else {
                    code += eventData.get(strings[22]);
                }
            }

            return code;
        }

        return name;
    }

    /**
     * Hands raw event data to the logger without touching the event store or notifying listeners.
     */
    public void sendEventData(String name, Map<String, Object> data) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            eventLogger.logEventData(name, data);
            persister.schedule();
        }
    }

    /**
     * Like logEvent, but listeners are notified before the lock is taken.
     */
    public void trackEvent(String name) {
        if (shutdown) {
            return;
        }

        Map<String, Object> eventData = new HashMap<String, Object>();
        notifyEvent(name, EventData.USER_EVENT, eventData);

        synchronized (this) {
            eventStore.addValue(name, 1.0);
            eventLogger.logEvent(name, EventData.USER_EVENT, eventData);
            persister.schedule();
        }
    }

    /**
     * Unlike logValue, this sets the stored value for the name instead of adding to it.
     */
    public void addValue(String name, double value) {
        if (this.shutdown) {
            return;
        }

        synchronized (this) {
            eventStore.setValue(name, value);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(strings[58], value);
            eventLogger.logEvent(name, EventData.USER_EVENT, eventData);
            notifyEvent(name, EventData.USER_EVENT, eventData);
            persister.schedule();
        }
    }

    /**
     * Captures the root, snapshot, attributes, last version, pending enrollments and name list
     * while holding the lock, then sends without holding it so the request does not block other
     * callers. It sends nothing when there is no root or the name list is empty.
     */
    public void sendPendingEvents() {
        if (shutdown) {
            return;
        }

        ExperimentRoot root;
        ResultsV3 snapshot;
        Map<String, Object> noEditorAttributes;
        Map<String, Object> videoAttributes;
        long lastVersion;
        List enrollmentQueue;
        List codeBlocks;
        synchronized (this) {
            root = variantManager.getCurrentEvent();
            if (root == null) {
                Logger.info(TAG,
                        strings[43]);
                return;
            }

            snapshot = eventStore.getSnapshot();
            noEditorAttributes = settings.getPending();
            videoAttributes = settings.getView();
            lastVersion = eventStore.getLastVersion();
            enrollmentQueue = eventLogger.getPendingEnrollments();
            codeBlocks = root.getMetaData().getNames();

            if (codeBlocks == null || codeBlocks.size() == 0) {
                Logger.info(TAG, strings[44]);
                return;
            }
        }
        // When the lock is released, create and send the request.
        HttpURLConnection connection = persister.send(
                codeBlocks,
                root,
                snapshot,
                noEditorAttributes,
                videoAttributes,
                lastVersion,
                enrollmentQueue,
                getCurrentExperiments());
        // The snapshot is applied and the enrollments are marked sent only when a connection came
        // back. A null result leaves the store and the queue as they were.
        if (connection != null) {
            eventStore.applySnapshot(snapshot);
            eventLogger.onSent(enrollmentQueue, connection);
        }
    }

    /**
     * One-way switch. It also disables the config and stops the logger, the event store and the
     * persister. Nothing in this class sets the flag back.
     */
    public synchronized void shutdown() {
        shutdown = true;
        config.enabled = false;
        eventLogger.stop();
        eventStore.stop();
        persister.stop();
    }

    /**
     * Returns an empty list, rather than null, after shutdown or when no state exists.
     */
    public synchronized List<RuleGroup> getExperiments() {
        if (shutdown) {
            return new ArrayList<RuleGroup>();
        }

        ExperimentState ruleState = variantManager.getSnapshot();
        if (ruleState == null) {
            return new ArrayList<RuleGroup>();
        }

        return ruleState.getFeatures();
    }

    public synchronized ExperimentRoot getCurrentState() {
        return variantManager.getCurrentEvent();
    }

    public synchronized void updateAttributes(Map<String, Object> newAttributes) {
        setAttributes(AttributeKey.CUSTOM_ATTRIBUTES, newAttributes);
    }

    public synchronized Object getAttribute(AttributeKey key, String property) {
        return this.settings.getValue(key, property);
    }

    /**
     * Wraps a single property in an AttributeSetTask, which is passed where a map is expected, and
     * goes through the common merge path.
     */
    public synchronized void setAttribute(AttributeKey key, String property, Object value) {
        setAttributes(key, new AttributeSetTask(this, property, value));
    }

    /**
     * Re-applies state only when the merge changed something. Participation keys are excluded, so
     * recordEnrollment's writes do not set off a resync.
     */
    public synchronized void setAttributes(AttributeKey key, Map<String, Object> newAttributes) {
        if (shutdown) {
            return;
        }

        if (this.settings.mergeProperties(key, newAttributes)) {
            if (key == AttributeKey.PARTICIPATION) {
                return;
            }
            applyAndNotify(strings[57]);
        }
    }

    public synchronized void clearAttribute(AttributeKey key) {
        clearAttributes(Arrays.asList(key));
    }

    /**
     * Removes the matching entries for each key, then re-applies once for the whole batch.
     */
    public synchronized void clearAttributes(List<AttributeKey> keys) {
        if (shutdown) {
            return;
        }

        for (AttributeKey key : keys) {
            this.settings.removeMatching(key);
        }
        applyAndNotify(strings[1]);
    }

    /**
     * Resyncs with empty attribute maps and a DebugLogTask carrying the reason. It does nothing
     * unless the current root has ConfigEvent metadata.
     */
    private synchronized void applyAndNotify(String reason) {
        ExperimentRoot root = variantManager.getCurrentEvent();
        if (root == null || !(root.getMetaData() instanceof ConfigEvent)) {
            return;
        }
        refreshExperimentsWithListener(Collections.EMPTY_MAP, Collections.EMPTY_MAP, new DebugLogTask(this, reason));
    }

    /**
     * Looks up a class by name and two of its declared methods, which are later invoked with a
     * null target. If the class is missing, an info line is logged. If a method is missing, an
     * error is logged, and a method found before the failure stays assigned.
     */
    private synchronized void initReflection() {
            try {
                Class<?> clazz = Class.forName(strings[67]);
                sendEventMethod = clazz.getDeclaredMethod(
                        strings[63],
                        String.class,
                        Map.class
                );

                setParticipationMethod = clazz.getDeclaredMethod(
                        strings[66],
                        String.class,
                        String[].class);

                Logger.info(TAG,
                        strings[64]);
            } catch (ClassNotFoundException e) {
                Logger.info(TAG,
                        strings[62]);
            } catch (NoSuchMethodException e) {
                Logger.errorAlways(TAG, strings[65]);
            }
    }

    public synchronized void notifyParticipation(Experiment experiment) {
        // Both reflected methods must be present and reflection enabled, or nothing is sent.
        if (sendEventMethod == null || setParticipationMethod == null || !reflectionEnabled) {
            return;
        }

        try {
            String name = strings[53];

            String testName = experiment.getTestName();
            String variantName = experiment.getVariantName();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(strings[52], experiment.getTestName());
            map.put(strings[56], experiment.getVariantName());
            map.put(strings[54], testName + "" + variantName);

            // First call sends a single event with the test name, the variant name and the two
            // joined.
            sendEventMethod.invoke(null, name, map);

            // Second call passes one "test name + variant name" string for every test in the
            // cached info map that the user has participated in.
            Map<String, ApptimizeTestInfo> testInfoMap = getTestInfoMap();
            List<String> participationList = new ArrayList<String>();
            for (String testKey : testInfoMap.keySet()) {
                ApptimizeTestInfo info = testInfoMap.get(testKey);
                if (info.userHasParticipated()) {
                    participationList.add(info.getTestName() + "" + info.getEnrolledVariantName());
                }
            }
            setParticipationMethod.invoke(null, name, participationList.toArray(new String[participationList.size()]));
        } catch (IllegalAccessException e) {
            Logger.errorAlways(TAG, strings[51]);
        } catch (InvocationTargetException e) {
            Logger.errorAlways(TAG, strings[55]
            );
        }
    }

    /**
     * Builds the public info record. The creation date comes from the experiment start time when
     * present. The tracker's enrollment time for the test fills the expirationDate slot, and the
     * participation count falls back to 0 when nothing is stored under the id+revision key.
     */
    private ApptimizeTestInfo toTestInfo(Experiment experiment) {
        Long testId = experiment.getId();
        Date creationDate = null;
        Date expirationDate = null;
        if (experiment.getStartTime() != null) {
            creationDate = new Date(experiment.getStartTime());
        }
        Map<Long, Long> expSeen = enrollmentTracker.getEnrollmentTimes();
        if (expSeen.containsKey(testId)) {
            expirationDate = new Date(expSeen.get(testId));
        }

        String allParticipation = "" + testId + "" + experiment.getRevision();
        Integer numTimesParticipatedIn = (Integer) settings.getValue(AttributeKey.PARTICIPATION, allParticipation);
        if (numTimesParticipatedIn == null) {
            numTimesParticipatedIn = 0;
        }

        return new ApptimizeTestInfo(experiment.getTestName(),
                experiment.getTestId(),
                experiment.getVariantId(),
                experiment.getVariantName(),
                testId,
                creationDate,
                expirationDate,
                enrollmentTracker.getParticipation(testId),
                experiment.getRevision(),
                experiment.getPhase(),
                numTimesParticipatedIn,
                getCustomerUserId(),
                getAppKey());
    }

    /**
     * Builds the map once per invalidation, keyed by test name, from every enrolled id found in
     * the current ConfigEvent. Ids missing from the config are logged and skipped. Empty results
     * for a missing or non-ConfigEvent root are returned but not cached, so later calls try again.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        if (cachedTestInfo != null) {
            Logger.verbose(TAG,
                    strings[9]);
            return cachedTestInfo;
        }
        Map<String, ApptimizeTestInfo> map = new HashMap<String, ApptimizeTestInfo>();
        ExperimentRoot root = variantManager.getCurrentEvent();
        if (root == null) {
            return Collections.unmodifiableMap(map);
        }
        MetaData format = root.getMetaData();
        if (!(format instanceof ConfigEvent)) {
            return Collections.unmodifiableMap(map);
        }
        ConfigEvent metaData = (ConfigEvent) format;
        for (Long id : getEnrolledIds()) {
            Experiment test = metaData.getExperiment(id);
            if (test == null) {
                Logger.errorAlways(TAG, strings[6] + id + strings[7]);
                continue;
            }
            ApptimizeTestInfo testInfo = toTestInfo(test);
            // Keys are test names, so if two enrolled tests share a name, the one iterated later
            // replaces the earlier entry.
            map.put(test.getTestName(), testInfo);
        }
        Logger.verbose(TAG, strings[8]);
        cachedTestInfo = Collections.unmodifiableMap(map);
        return cachedTestInfo;
    }

    /**
     * Cached like getTestInfoMap. It needs a current root, a snapshot and ConfigEvent metadata,
     * and otherwise returns an uncached empty map.
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateMap() {
        if (cachedInstantUpdates != null) {
            Logger.verbose(TAG, strings[36]);
            return cachedInstantUpdates;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> map = new HashMap<String, ApptimizeInstantUpdateOrWinnerInfo>();

        ExperimentRoot root = variantManager.getCurrentEvent();
        if (root == null) {
            return Collections.unmodifiableMap(map);
        }

        ExperimentState experiments = variantManager.getSnapshot();
        if (experiments == null) {
            return Collections.unmodifiableMap(map);
        }
        MetaData format = root.getMetaData();
        if (!(format instanceof ConfigEvent)) {
            return Collections.unmodifiableMap(map);
        }
        ConfigEvent metaData = (ConfigEvent) format;
        // Requirements are matched against the active variant values and the active feature groups
        // of the current snapshot.
        Collection activeVariants = experiments.getVariants().values();
        List<RuleGroup> activeGroups = experiments.getFeatures();
        // Groups with no requirement list are never reported. Each group appears at most once,
        // under its name.
        for (VariantGroup group : metaData.getVariantGroups()) {
            List<KeyFormatter> requirements = group.getKeyFormatters();
            if (requirements == null) {
                continue;
            }

            for (KeyFormatter requirement : requirements) {
                boolean met = false;
                // A requirement counts as met when it is an AttributeValue among the active
                // variants, or a ListAttribute whose group is among the active features.
                if (requirement instanceof AttributeValue && activeVariants.contains(requirement)) {
                    met = true;
                } else if (requirement instanceof ListAttribute
                        && activeGroups.contains(((ListAttribute) requirement).getGroup())) {
                    met = true;
                }
                if (!met) {
                    continue;
                }

                // A single satisfied requirement is enough to report the group.
                String participant = group.getName();
                // Instant-update and winner fields are filled only when the group has that role,
                // and left null otherwise.
                UpdateType type = group.isInstantUpdate() ? UpdateType.INSTANT_UPDATE : UpdateType.WINNER;
                ApptimizeInstantUpdateOrWinnerInfo info = new ApptimizeInstantUpdateOrWinnerInfo(
                        type,
                        group.isInstantUpdate().booleanValue() ? group.getInstantUpdateId() : null,
                        group.isInstantUpdate().booleanValue() ? group.getName() : null,
                        group.isWinner().booleanValue() ? group.getWinnerId() : null,
                        group.isWinner().booleanValue() ? group.getName() : null,
                        group.getCreatedTime(),
                        group.getExtras(),
                        getCustomerUserId(),
                        getAppKey());
                map.put(participant, info);
                break;
            }
        }
        Logger.verbose(TAG,
                strings[37]);
        cachedInstantUpdates = Collections.unmodifiableMap(map);
        return cachedInstantUpdates;
    }

    /**
     * Not cached, and covers every experiment in the current config, not only enrolled ones. Each
     * entry is a read-only map keyed by the test's id.
     */
    public synchronized Map<Long, Map<String, Object>> getTestsSummary() {
        Map<Long, Map<String, Object>> testMap = new HashMap<Long, Map<String, Object>>();
        ExperimentRoot root = variantManager.getCurrentEvent();
        if (root == null) {
            return Collections.unmodifiableMap(testMap);
        }
        MetaData format = root.getMetaData();
        if (!(format instanceof ConfigEvent)) {
            return Collections.unmodifiableMap(testMap);
        }
        ConfigEvent metaData = (ConfigEvent) format;
        for (Experiment test : metaData.getExperiments()) {
            Map<String, Object> testSummary = new HashMap<String, Object>();
            testSummary.put(strings[41], test.getId());
            testSummary.put(strings[39], test.getVariantName());
            testSummary.put(strings[40], test.getTestId());
            testSummary.put(strings[38], test.getTestName());
            testMap.put(test.getId(), Collections.unmodifiableMap(testSummary));
        }

        return Collections.unmodifiableMap(testMap);
    }

    /**
     * An equal id, null included, is ignored. Otherwise the old enrollments are announced as
     * unenrolled before the id changes. The new id is then pushed to the logger and
     * VariantManager, user-scoped attributes are cleared (which resyncs), and the new snapshot is
     * diffed against no prior state.
     */
    public synchronized void setCustomerUserId(String customerUserId) {
        if (Utils.valuesEqual(this.customerUserId, customerUserId)) {
            return;
        }
        unenrollAll(variantManager.getSnapshot());
        this.customerUserId = customerUserId;
        eventLogger.setCustomerUserId(customerUserId);
        variantManager.setUserId(customerUserId);
        clearAttributes(Arrays.asList(
                AttributeKey.CUSTOM_ATTRIBUTES,
                AttributeKey.USER_ATTRIBUTES,
                AttributeKey.USER_EVENTS,
                AttributeKey.USER_VALUES,
                AttributeKey.USER_STATE
        ));
        diffAndNotify(null, variantManager.getSnapshot());
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getDeviceId() {
        return userIdentity.getAnonymousId();
    }

    public String getSessionId() {
        return String.valueOf(config.getId());
    }

    public String getAppKey() {
        return appKey;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener experimentRunListener) {
        this.experimentRunListener = experimentRunListener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        this.testRunListener = testRunListener;
    }

    public synchronized void setTestEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener enrollmentListener) {
        this.enrollmentListener = enrollmentListener;
    }

    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.experimentsProcessedListeners.remove(listener);
    }

    /**
     * Enrolled ids come from VariantManager's active set, not from the snapshot.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return variantManager.getActiveIds();
    }

    public synchronized Attributes getLocalStorage() {
        return localStorage;
    }

    public synchronized ExperimentState getCurrentExperiments() {
        return variantManager.getSnapshot();
    }

    /**
     * Read-only view over the settings view, and the same source used for createSnapshot's
     * attributes.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(
                settings.getView()
        );
    }

    public synchronized Map<String, Object> getDeviceAttributes() {
        return settings.getDeviceAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return settings.filter(filter);
    }

    public synchronized Map<String, Object> getAttributesByType(AttributeKey type) {
        return settings.filterByPrefix(type);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(
                featureFlags.getFlags()
        );
    }

    public synchronized Map<String, Set<String>> getExperimentSets() {
        return Collections.unmodifiableMap(
                urlListManager.getExperiments()
        );
    }

    public synchronized List<Map<String, Object>> getListFeeds() {
        return Collections.unmodifiableList(
                dataFeed.getFeeds()
        );
    }

    /**
     * Static helper that takes an explicit store, so callers can filter by prefix without a
     * manager instance.
     */
    public static Map<String, Object> getAttributesFrom(PropertyStore store, AttributeKey type) {
        return store.filterByPrefix(type);
    }
}
