/*
 * Applies metadata through VariantManager.processMetaData. It passes the results, the experiment
 * root, the forced variant set, the hotfix flag and the filter context captured at construction. A
 * debug message is logged first, and the completion callback runs afterwards on the same thread.
 */
package com.apptimize;

import java.util.Set;

class MetaDataApplyTask extends BaseTask {
    private static final String LOG_MESSAGE;
    final MetaData metaData;
    final ResultsV3 results;
    final ExperimentRoot metaMetaData;
    /**
     * This is a raw Set, passed unchanged to processMetaData.
     */
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final ExperimentContext filterState;
    final BaseTask completionCallback;
    final VariantManager variantManager;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode the string with a five-value repeating key
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 87 : 'i' : ']' : 'J' : '<'));
            i++;
        }
        LOG_MESSAGE = new String(chars).intern();
    }

    /**
     * The constructor only stores references and copies nothing, so changes made to the set or the
     * results before run are seen by processMetaData.
     */
    MetaDataApplyTask(VariantManager variantManager, MetaData m, ResultsV3 r, ExperimentRoot metaMetaData, Set variantsForced, boolean variantsForcedShowHotfixes, ExperimentContext filterState, BaseTask callback) {
        this.variantManager = variantManager;
        this.metaData = m;
        this.results = r;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = callback;
    }

    @Override
    public void run() {
        Logger.debug(VariantManager.CLASS_NAME, LOG_MESSAGE);
        this.variantManager.processMetaData(this.metaData, this.results, this.metaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState);
        // The callback runs only if processMetaData returns normally.
        this.completionCallback.run();
    }
}
