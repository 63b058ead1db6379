/*
 * Picks which stored experiment state is active, either a default fallback store or a pending
 * store, and turns incoming config events into an ExperimentState snapshot. Events arrive through
 * sendEvent and sendRequest, which either save them to a state store or hand them to deferred
 * tasks fanned out over the event targets. prepareNewState runs the config through query
 * pipelines, stores the new snapshot, and queues change and result notifications on the
 * environment runner. All mutable state, meaning currentState, snapshot and retryCount, is guarded
 * by the instance lock. hasPendingUpdate, handleFailure, startNewSession and activatePendingState
 * together move currentState between the two stores.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantManager implements SnapshotStore {
    /**
     * Simple class name used as the log tag by every logging call here.
     */
    static final String CLASS_NAME;
    /**
     * Store that becomes current once activatePendingState runs; while currentState is any other
     * holder, hasPendingUpdate reports true.
     */
    private final StateHolder pendingState;
    /**
     * Fallback store built in the constructor; startNewSession switches to it and clears it.
     */
    private final StateHolder defaultState;
    private String userId;
    private final FeatureFlags featureFlags;
    private final SdkEnvironment environment;
    private final List<EventTarget> eventTargets;
    /**
     * The holder that reads and writes go to. It is package-visible and is always one of
     * pendingState or defaultState.
     */
    StateHolder currentState;
    private UrlListProvider settings;
    private final String sdkVersion;
    private final String appKey;
    private JsonFileStore store;
    /**
     * Latest computed experiment snapshot. It is null until syncState, restoreState or saveState
     * assigns it, and getLastUpdated and getActiveIds handle that null case.
     */
    private ExperimentState snapshot;
    /**
     * Stays null when building the dispatcher fails, so every use below checks for null first.
     */
    private EventDispatcher responseHandler;
    private final ExperimentManager experimentController;
    /**
     * Counts failures reported to handleFailure since the last startNewSession.
     */
    private int retryCount = 0;
    private final ClientConfigHolder configHolder;
    /**
     * A copy-on-write list lets listeners be iterated while another thread adds one, without a
     * ConcurrentModificationException.
     */
    List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static final String[] strings;

    static {
        // Each entry passes through decode and is interned. The results are then read by index for
        // log messages and dispatcher event names.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        // The log tag is set after the string table, in the same static initializer.
        CLASS_NAME = VariantManager.class.getSimpleName();
    }

    // XORs every character with a five-value repeating key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is chosen by position modulo 5, so index 7 uses key 40. Applying decode
            // twice returns the input, because XOR with the same key undoes itself.
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public VariantManager(StateHolder pendingState, JsonFileStore store, JsonFileStore defaultStore, List<EventTarget> targets, ExperimentManager experimentController, ClientConfigHolder configHolder, FeatureFlags featureFlags, String appKey, String userId, String sdkVersion, SdkEnvironment environment, UrlListProvider settings) {
        // Starts on the pending store, so hasPendingUpdate is false unless the default store
        // switches it below.
        this.currentState = pendingState;
        this.pendingState = pendingState;
        this.store = store;
        this.eventTargets = targets;
        this.experimentController = experimentController;
        this.configHolder = configHolder;
        this.featureFlags = featureFlags;
        this.sdkVersion = sdkVersion;
        this.appKey = appKey;
        this.environment = environment;
        this.settings = settings;
        this.setUserId(userId);

        Logger.info(CLASS_NAME, strings[3]);

        this.defaultState = new StateHolder(defaultStore, environment, true);
        // If the default store already holds an event, it becomes current. That leaves the manager
        // in the pending-update mode until activatePendingState runs.
        if (defaultState.load() != null) {
            // use the default state as a fallback
            this.currentState = defaultState;
            defaultState.reload();
        }

        try {
            // Registers three handler methods under names from the string table and builds the
            // dispatcher on the environment's worker. A missing method is only logged, leaving
            // responseHandler null.
            this.responseHandler = new DispatcherBuilder(this)
                .withMethod(strings[2], VariantManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                .withMethod(strings[1], VariantManager.class.getDeclaredMethod(""))
                .withMethod(strings[4], VariantManager.class.getDeclaredMethod("", Map.class))
                .build(environment.getWorker());
        } catch (NoSuchMethodException e) {
            Logger.errorAlways(CLASS_NAME, strings[0], e);
        }

        setUserId(userId);
    }

    @Override
    public synchronized long getLastUpdated() {
        Set<Long> ids = new HashSet<>();
        Set<String> keys = new HashSet<>();
        if (snapshot != null) {
            ids = snapshot.getEnrolledIds();
            keys = snapshot.getKeys();
        }

        Adler32 checksum = new Adler32();
        ChecksumUtil.update(checksum, ChecksumUtil.canonicalBytes(ids));
        ChecksumUtil.update(checksum, ChecksumUtil.canonicalBytes(keys));

        return checksum.getValue();
    }

    /**
     * Tracks an event.
     * If a pending state update exists, the event is stored in the pending state. Otherwise it is processed immediately
     */
    public synchronized void sendEvent(ConfigEvent metaData, String name, String value, ResultsV3 results, Set<Long> filters, boolean force, ExperimentContext filterState, BaseTask callback) {
        // With no pending update, the event goes straight to sendRequest with queued false.
        // Otherwise it is only recorded in the pending store, and the callback runs at once.
        if (!hasPendingUpdate()) {
            sendRequest(metaData, name, value, false, results, filters, force, filterState, callback);
        } else {
            ExperimentRoot event = new ExperimentRoot(appKey, name, value, environment.getRunner().getUserId(), environment.getRunner().getAnonymousId(), metaData, filters, Utils.getVersion(), false);
            pendingState.save(event);

            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void persistTimestamp() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Reapplies whatever event the current store holds. A ConfigEvent goes through
     * MetaDataApplyTask on the batched path. Any other metadata makes the snapshot rebuild from
     * the store, followed by a logging completion task. An empty store just logs and runs the
     * callback.
     */
    public synchronized void syncState(ResultsV3 results, Set<Long> analyticTags, boolean force, ExperimentContext filterState, BaseTask callback) {
        ExperimentRoot metaMetaData = this.currentState.load();
        if (metaMetaData != null) {
            MetaData metaData = metaMetaData.getMetaData();
            if (metaData instanceof ConfigEvent) {
                BaseTask task = new MetaDataApplyTask(this, metaData, results, metaMetaData, analyticTags, force, filterState, callback);
                runBatched(metaData, task);
                return;
            }

            // rebuild the snapshot; disk writes are allowed for this step
            StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
            try {
                ExperimentState oldSnapshot = this.snapshot;
                this.snapshot = StateFactory.create(this.store, environment);
                this.notifySnapshotChange(oldSnapshot, this.snapshot, ChangeType.CHANGED);
            } finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }

            BaseTask task = new LoggingCompletionTask(this, callback);
            runBatched(metaData, task);
            return;
        }

        Logger.debugAlways(CLASS_NAME, strings[17]);
        callback.run();
    }

    /**
     * Applies the new metadata only when no event is current or its type is at least the current
     * one's. For example, a current type of 3 with incoming type 2 is skipped, while equal types
     * are applied. The metadata is cast to ConfigEvent, so callers must pass one.
     */
    synchronized void processMetaData(MetaData metaData, ResultsV3 results, ExperimentRoot event, Set<Long> ids, boolean force, ExperimentContext filterState) {
        ExperimentRoot lastEvent = getCurrentEvent();

        if (lastEvent == null || lastEvent.getMetaData().getType() <= metaData.getType()) {
            prepareNewState((ConfigEvent) metaData, results, event, ids, force, filterState);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Wraps the callback in a PreprocessingCallbackWrapperTask over the target queue. runDeferred
     * uses this form, while runBatched uses createDeferredBatch.
     */
    static BaseTask createDeferredTask(MetaData metaData, TaskQueue<EventTarget> targets, BaseTask callback) {
        return new PreprocessingCallbackWrapperTask(targets, callback, metaData);
    }

    static BaseTask createDeferredBatch(MetaData metaData, TaskQueue<EventTarget> targets, BaseTask callback) {
        return new PreprocessingCallbackTask(targets, callback, metaData);
    }

    private void runDeferred(MetaData metaData, BaseTask callback) {
        // A TaskQueue is built from the target list on every call, and the task is run
        // synchronously on the calling thread.
        TaskQueue<EventTarget> targets = TaskQueue.of(this.eventTargets);
        BaseTask task = createDeferredTask(metaData, targets, callback);
        task.run();
    }

    private void runBatched(MetaData metaData, BaseTask callback) {
        TaskQueue<EventTarget> targets = TaskQueue.of(this.eventTargets);
        BaseTask task = createDeferredBatch(metaData, targets, callback);
        task.run();
    }

    /**
     * Does nothing unless it runs on the environment's worker thread and a pending update still
     * exists. The first failure reloads the current store, the second activates the pending store,
     * and later failures do nothing until startNewSession resets the count.
     */
    synchronized void handleFailure() {
        if (!this.environment.getWorker().isOnThread()) {
            return;
        }

        if (!hasPendingUpdate()) {
            // The state has already been applied, no need to do anything
            return;
        }

        retryCount++;
        if (retryCount == 2) {
            // second failure: switch to the pending state
            activatePendingState();
        } else if (retryCount == 1) {
            currentState.reload();
        }
    }

    /**
     * Starts a new session from the given configuration, discarding the current state.
     *
     * @param data the configuration to apply
     */
    public void startNewSession(ConfigEvent data) {
        // The lock covers only the state switch. Recording the event and notifying the handler
        // happen after it is released.
        synchronized (this) {
            retryCount = 0;
            Logger.info(CLASS_NAME, strings[15]);

            // switch to the default state
            currentState = defaultState;
            // The default store is reloaded and then cleared, so the new session starts from an
            // empty default state.
            currentState.reload();
            currentState.clear();
        }

        experimentController.recordEventAsync(data, "", null, true);
        try {
            // getLastUpdated is taken after the switch, so the checksum reflects the snapshot as
            // it stands now.
            if (this.responseHandler != null) this.responseHandler.trackEvent(strings[14], getLastUpdated(), new Object[]{JsonMapper.toMap(data.toJson())});
        } catch (JSONException e) {
            Logger.warningAlways(CLASS_NAME, strings[16], e);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
        }
    }

    /**
     * Switches to the pending state
     */
    public void activatePendingState() {
        ExperimentRoot head;
        MetaData current = null;
        // Reloads the store being left, then makes the pending store current and reads its head
        // event, all under the lock.
        synchronized (this) {
            currentState.reload();
            currentState = pendingState;
            head = currentState.load();
            if (head != null) {
                current = head.getMetaData();
            }
        }
        // The instanceof check also fails for a null current, so head is non-null whenever it is
        // used here.
        if (current instanceof ConfigEvent) {
            experimentController.recordEventAsync((ConfigEvent) current, head.getUrlHash(), head.getHeaderTag(), true);
        }
        if (this.responseHandler != null) this.responseHandler.trackEvent(strings[13], getLastUpdated(), new Object[]{null});
    }

    public void applyConfig(Map<Object, Object> config) {
        // A null map means there is no config to apply, so the manager simply switches to the
        // pending store.
        if (config == null) {
            activatePendingState();
            return;
        }

        ConfigEvent newParser = null;
        try {
            JSONObject configAsJson = JsonMapper.fromMap(config);
            newParser = ConfigEvent.fromJson(configAsJson, environment);
        } catch (JSONException e) {
            Logger.warningAlways(CLASS_NAME, strings[5], e);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
        }

        // If parsing failed, the failure is logged and reported, and the current session is left
        // untouched.
        if (newParser != null) {
            startNewSession(newParser);
        }
    }

    /**
     * Builds a new event and compares it with the stored one. If the caller forces it with queued,
     * or shouldReplace says so, the results are applied through a deferred ApplyResultsTask.
     * Otherwise the event only overwrites the current store and the callback runs.
     */
    synchronized void sendRequest(ConfigEvent metaData, String name, String value, boolean queued, ResultsV3 results, Set<Long> filters, boolean force, ExperimentContext filterState, BaseTask callback) {
        final ExperimentRoot oldEvent = currentState.load();
        ExperimentRoot newEvent = new ExperimentRoot(appKey, name, value, environment.getRunner().getUserId(), environment.getRunner().getAnonymousId(), metaData, filters, Utils.getVersion(), true);
        if (queued || shouldReplace(oldEvent, newEvent)) {
            int version = metaData.getType();

            BaseTask task = new ApplyResultsTask(this, version, newEvent, metaData, results, filters, force, filterState, callback);
            runDeferred(metaData, task);
        } else {
            currentState.save(newEvent);

            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * @return the attribute values converted to their map form
     */
    private static Map<String, Map<Object, Object>> toJsonMap(Map<String, AttributeValue> in) {
        Map<String, Map<Object, Object>> out = new HashMap<>();
        for (Map.Entry<String, AttributeValue> entry : in.entrySet()) {
            out.put(entry.getKey(), JsonMapper.toMap(entry.getValue().toJson()));
        }
        return out;
    }

    /**
     * @return the map form converted back to attribute values
     */
    private Map<String, AttributeValue> fromJsonMap(Map<String, Map<Object, Object>> in) throws JSONException {
        // A ClassCastException from a value that is not an AttributeValue is rethrown as
        // JSONException. That way restoreState's JSON handler covers badly typed stored entries
        // too.
        Map<String, AttributeValue> out = new HashMap<>();

        for (Map.Entry<String, Map<Object, Object>> entry : in.entrySet()) {
            try {
                JSONObject storedValues = JsonMapper.fromMap(entry.getValue());
                AttributeValue entryValue = (AttributeValue) KeyFormatter.fromJson(storedValues, environment);
                out.put(entry.getKey(), entryValue);
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return out;
    }

    /**
     * Rebuilds a snapshot from the map and list form that saveState hands to the dispatcher,
     * taking the arguments in the same order. Any parse failure leaves the old snapshot in place
     * and only logs and reports the error.
     */
    private synchronized void restoreState(Map<Object, Object> eventJson, Map<String, Map<Object, Object>> eventPayload, Map<String, Map<Object, Object>> expStates, Map<String, Long> experimentVariants, Set<Long> ids, Set<String> keys, List<Object> rulesJson) {
        try {
            ExperimentState oldSnapshot = this.snapshot;
            this.snapshot = new ExperimentState(
                ExperimentRoot.fromJson(JsonMapper.fromMap(eventJson), environment),
                fromJsonMap(eventPayload),
                fromJsonMap(expStates),
                experimentVariants,
                ids,
                keys,
                RuleGroup.listFromJson(JsonMapper.fromList(rulesJson))
            );
            // Notifies listeners with CLEARED here, whereas saveState and syncState use CHANGED.
            this.notifySnapshotChange(oldSnapshot, this.snapshot, ChangeType.CLEARED);
        } catch (JSONException err) {
            Logger.warningAlways(CLASS_NAME, strings[6], err);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, err);
        } catch (ConfigException configError) {
            Logger.warningAlways(CLASS_NAME, strings[7], configError);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, configError);
        }
    }

    /**
     * Replaces the snapshot and records it through the response handler
     *
     * @param event the event the new snapshot belongs to
     */
    private synchronized void saveState(ExperimentRoot event, Map<String, AttributeValue> analyticsArgs, Map<String, AttributeValue> userSettings, Map<String, Long> analyticsSubmit, Set<Long> analyticsIncrement, Set<String> updatedKeys, List<RuleGroup> currentRuleGroups) {
        ExperimentState oldSnapshot = this.snapshot;
        this.snapshot = new ExperimentState(event, analyticsArgs, userSettings, analyticsSubmit, analyticsIncrement, updatedKeys, currentRuleGroups);
        this.notifySnapshotChange(oldSnapshot, this.snapshot, ChangeType.CHANGED);

        try {
            // The argument order mirrors restoreState's seven parameters, so the recorded form can
            // be fed back into it. getLastUpdated runs after the snapshot swap and so hashes the
            // new ids and keys.
            if (responseHandler != null) responseHandler.trackEvent(strings[11], getLastUpdated(), new Object[]{
                JsonMapper.toMap(event.toJson()),
                toJsonMap(analyticsArgs),
                toJsonMap(userSettings),
                analyticsSubmit,
                analyticsIncrement,
                updatedKeys,
                JsonMapper.unwrap(RuleGroup.listToJson(currentRuleGroups))
            });
        } catch (JSONException err) {
            Logger.warningAlways(CLASS_NAME, strings[12], err);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, err);
        }
    }

    synchronized void prepareNewState(ConfigEvent metaData, ResultsV3 results, ExperimentRoot event, Set<Long> ids, boolean force, ExperimentContext filterState) {
        // Copies the event list, so carried-over entries are appended to a fresh list rather than
        // to the input ResultsV3.
        List<VariantResults> analyticEntries = new ArrayList<>(results.getEvents());
        Map<Long, VariantResults> analyticsExclusions = results.getEventMap();
        // Flags are evaluated before the context is enriched, so withFlags receives the freshly
        // evaluated values. The enriched context replaces the parameter for all later matching.
        featureFlags.evaluateFlags(metaData.getFlags(), filterState);
        filterState = filterState
            .withFlags(featureFlags.getFlags())
            .withGroups(settings.getExperiments())
            .withVersion(metaData.getType());

        Map<String, AttributeValue> analyticsArgs = new HashMap<>();
        Map<String, AttributeValue> userSettings = new HashMap<>();
        Map<String, Long> analyticsSubmit = new HashMap<>();
        Map<Long, VariantResults> analyticsIncrement = new HashMap<>();
        Set<Long> analyticsIgnore = new HashSet<>();
        Set<Long> updatedKeys = new HashSet<>();
        List<RuleGroup> additionalQueryIds = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();

        // True when any restriction fails or evaluates to null. A null restriction list counts as
        // all matched, which leaves this false.
        boolean forceRestrictionsDisabled = !allMatch(metaData.getRestrictions(), filterState);

        // Attribute settings are gathered only for a first evaluation with no current ids, or when
        // forced.
        if (ids.isEmpty() || force) {
            processAttributes(metaData, userSettings, analyticsSubmit, additionalQueryIds, filterState, environment);
        }

        Set<String> queryIds = queryIds(metaData, ids, filterState);

        // Falls back to the runner's anonymous id when no user id is set.
        processEvents(metaData, analyticsExclusions, analyticsIncrement, analyticsArgs, analyticsIgnore, analyticsSubmit, additionalQueryIds, configBuilder, ids, filterState, sdkVersion, userId != null ? userId : environment.getRunner().getAnonymousId(), environment);

        for (Rule rule : metaData.getOverrides()) {
            // A rule's group is added when any of its any-conditions is true. It is also added
            // when every all-condition holds and the restrictions passed, so a rule with an empty
            // all-list is added whenever restrictions pass.
            boolean isConditionMet = anyMatches(rule.getAnyConditions(), filterState) ||
                    (allMatch(rule.getAllConditions(), filterState) && !forceRestrictionsDisabled);
            if (isConditionMet) {
                additionalQueryIds.add(rule.getGroup());
            }
        }

        // carry over entries that are not present in the new result map
        for (Map.Entry<Long, VariantResults> entry : analyticsExclusions.entrySet()) {
            Long key = entry.getKey();
            if (!analyticsIncrement.containsKey(key)) {
                analyticEntries.add(entry.getValue());
            }
        }

        // The built client config is published before the snapshot is saved and results are
        // dispatched.
        configHolder.setResult(configBuilder.build());

        saveState(event, analyticsArgs, userSettings, analyticsSubmit, analyticsIgnore, queryIds, additionalQueryIds);

        // The rebuilt results pair the inclusion map with the extended entry list and the value
        // -1.
        ResultsV3 analyticsResults = new ResultsV3(analyticsIncrement, analyticEntries, -1L);
        dispatchUpdate(analyticsResults);

        Logger.verboseAlways(CLASS_NAME, strings[8] + queryIds);

        Logger.infoAlways(CLASS_NAME, strings[9]);
    }

    /**
     * Treats a null evaluation as no match and stops at the first true result. An empty list
     * yields false.
     */
    static boolean anyMatches(List<Condition> list, ExperimentContext filterState) {
        for (Condition condition : list) {
            Boolean result = condition.evaluate(filterState);

            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list counts as matched, while a null or false evaluation fails immediately. An empty
     * list yields true.
     */
    static boolean allMatch(List<Condition> list, ExperimentContext filterState) {
        if (list == null) {
            return true;
        }
        for (Condition condition : list) {
            Boolean result = condition.evaluate(filterState);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> queryIds(ConfigEvent metaData, Set<Long> currentIds, ExperimentContext filterState) {
        // The name filter is wired to the same IdSet and Contextual objects that are added as
        // runner stages. metaData.query drives the traversal, and the filter collects the names
        // returned.
        EventNameFilter enf = new EventNameFilter();
        IdSet idSet = new IdSet(currentIds);
        enf.setIdSet(idSet);
        Contextual contextual = new Contextual(filterState);
        enf.setContextual(contextual);
        QueryRunner queryRunner = new QueryRunner(enf);
        queryRunner.addStage(idSet);
        queryRunner.addStage(contextual);
        metaData.query(queryRunner);
        return enf.getEventNames();
    }

    private static void processEvents(ConfigEvent metaData, Map<Long, VariantResults> exclusions, Map<Long, VariantResults> inclusions, Map<String, AttributeValue> channelToAnalytics, Set<Long> enabledExperiments, Map<String, Long> analyticsSubmit, List<RuleGroup> additionalQueryIds, ConfigBuilder configBuilder, Set<Long> currentIds, ExperimentContext filterState, String sdkVersion, String userId, SdkEnvironment environment) {
        ProcessorChain processorChain = new ProcessorChain(exclusions, inclusions, enabledExperiments, channelToAnalytics, analyticsSubmit, additionalQueryIds, environment);

        EventLogger eventLogger = new EventLogger(null);
        Sorter sorter = new Sorter(configBuilder);
        // Nests the logger above a node holding the processor chain and the sorter, which writes
        // into configBuilder.
        BinaryNode eventPath = new BinaryNode(eventLogger, new BinaryNode(processorChain, sorter));

        Contextual contextual = new Contextual(filterState);
        Mapper mapper = new Mapper();
        Reducer reducer = new Reducer();
        IdSet idSet = new IdSet(currentIds);
        Formatter formatter = new Formatter();

        Pipeline pipeline = new Pipeline(sdkVersion, userId, eventPath);
        // The stages go in this order, and the setters below wire the same instances to one
        // another. The mapper even points back at the pipeline. All of this wiring must be
        // finished before metaData.query starts the traversal.
        pipeline.addStage(contextual);
        pipeline.addStage(idSet);
        pipeline.addStage(mapper);
        pipeline.addStage(reducer);
        pipeline.addStage(formatter);

        reducer.setMapper(mapper);
        reducer.setContextual(contextual);
        reducer.setIdSet(idSet);

        mapper.setPipeline(pipeline);

        eventLogger.setContextual(contextual);
        eventLogger.setIdSet(idSet);
        eventLogger.setReducer(reducer);

        sorter.setReducer(reducer);

        processorChain.setFormatter(formatter);
        processorChain.setReducer(reducer);

        metaData.query(pipeline);
    }

    private static void processAttributes(ConfigEvent metaData, Map<String, AttributeValue> userSettings, Map<String, Long> analyticsSubmit, List<RuleGroup> list, ExperimentContext filterState, SdkEnvironment environment) {
        // The processor fills the caller's userSettings, analyticsSubmit and rule list in place
        // while the metadata is queried.
        AttributeProcessor attributeProcessor = new AttributeProcessor(userSettings, analyticsSubmit, list, environment);
        AttributeFilter attributeFilter = new AttributeFilter();
        attributeProcessor.setAttributeFilter(attributeFilter);
        Contextual contextual = new Contextual(filterState);
        attributeProcessor.setContextual(contextual);

        metaData.query(new MatchAllNode(attributeProcessor).addStage(contextual).addStage(attributeFilter));
    }

    /**
     * Replacement is needed when nothing is stored, the new type is higher, the stored metadata is
     * not a ConfigEvent, or the URL hash or SDK version differs. An equal-type ConfigEvent with
     * the same hash and version is only saved.
     */
    private static boolean shouldReplace(final ExperimentRoot current, ExperimentRoot newEvent) {
        return
                current == null ||
                        newEvent.getMetaData().getType() > current.getMetaData().getType() ||
                        !(current.getMetaData() instanceof ConfigEvent) ||
                        !newEvent.getUrlHash().equals(current.getUrlHash()) ||
                        !newEvent.getSdkVersion().equals(current.getSdkVersion());
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    private synchronized void dispatchUpdate(ResultsV3 results) {
        // Results are published by a task queued on the runner rather than inline, and the handler
        // is then notified with no arguments.
        environment.getRunner().submit(EventPriority.SERIAL, new PublishResultsTask(this, results));
        if (responseHandler != null) responseHandler.trackEvent(strings[10], getLastUpdated(), new Object[0]);
    }

    private synchronized void registerObserver() {
        environment.getRunner().submit(EventPriority.SERIAL, new NotifyResultsTask(this));
    }

    private synchronized void notifySnapshotChange(ExperimentState oldSnapshot, ExperimentState newSnapshot, ChangeType type) {
        // Listener notification is queued on the runner with both the old and the new snapshot, so
        // listeners can compare them.
        environment.getRunner().submit(EventPriority.SERIAL, new MessageForwardTask(this, oldSnapshot, newSnapshot, type));
    }

    final synchronized boolean hasPendingUpdate() {
        // A pending update exists exactly when the current store is not the pending one, as after
        // the constructor's default fallback or startNewSession.
        return currentState != pendingState;
    }

    public synchronized ExperimentRoot getCurrentEvent() {
        return currentState.load();
    }

    public synchronized Set<Long> getActiveIds() {
        // With no snapshot yet, this returns the shared immutable empty set, so callers must not
        // modify the result.
        if (snapshot != null) {
            return snapshot.getEnrolledIds();
        }

        return Collections.emptySet();
    }

    public synchronized ExperimentState getSnapshot() {
        return snapshot;
    }
}
