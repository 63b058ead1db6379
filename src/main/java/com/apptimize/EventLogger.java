/*
 * A variant filter that writes log messages about experiments and variants but never rejects them:
 * every path through both accept methods returns true. Messages depend on three collaborators that
 * are set after construction. Contextual decides whether the opening messages are skipped as quiet
 * or suppressed. IdSet adds exclusion messages, and Reducer adds a final message when enabled. All
 * message text comes from the TAGS table, which the static initializer builds once when the class
 * loads.
 */
package com.apptimize;

class EventLogger extends VariantFilter {
    private static final String[] TAGS;


    private Reducer reducer;

    private IdSet idSet;

    private Contextual contextual;

    @Override
    public boolean acceptExperiment(final ExperimentDefinition experimentDefinition) {
        if (!contextual.isQuiet() && !contextual.isSuppressed()) {
            Logger.verboseAlways(VariantManager.CLASS_NAME, TAGS[7]);
        }
        return true;
    }

    /**
     * Contextual and idSet are dereferenced here unconditionally, so setContextual and setIdSet
     * must be called first. When idSet is excluded and JobState.mode is 0, it returns before the
     * reducer check, so the reducer message is skipped.
     */
    @Override
    public boolean accept(final Experiment variant) {
        if (!contextual.isQuiet() && !contextual.isSuppressed()) {
            Logger.verboseAlways(VariantManager.CLASS_NAME, TAGS[4] +
                    variant.getExperimentName() + TAGS[3] + variant.getVariantName());
            if (idSet.isExcluded()) {
                Logger.errorAlways(VariantManager.CLASS_NAME, TAGS[0]);
            }
        }

            if (idSet.isExcluded()) {
                Logger.verboseAlways(VariantManager.CLASS_NAME, TAGS[5] +
                        variant.getVariantName() + TAGS[2] + variant.getExperimentName());
                if (JobState.mode == 0) {
                    return true;
                }
            }

            if(reducer.isEnabled()) {
                Logger.verboseAlways(VariantManager.CLASS_NAME, TAGS[1] + variant.getVariantName() +
                        TAGS[6] + variant.getExperimentName());
            }

        return true;
    }

    static {
        // Encoded message strings, decoded with a repeating five-value XOR key.
        String[] encoded = {
                "", "", "", "", "", "", "", ""
        };
        // The decoded table has the same length as the encoded one, and TAGS indices 0 to 7 used
        // above refer to it position by position.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                // The key depends only on the position within each string: characters at indices
                // 0, 5 and 10 use the first value, and index 7 uses the third.
                switch (index % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 100;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        TAGS = decoded;
    }


    private EventLogger() {
    }

    /**
     * The placeholder argument is ignored. Reducer, idSet and contextual stay null until their
     * setters run.
     */
    EventLogger(final Placeholder placeholder) {
        this();
    }

    void setReducer(final Reducer reducer) {
        this.reducer = reducer;
    }

    void setIdSet(final IdSet idSet) {
        this.idSet = idSet;
    }

    void setContextual(final Contextual contextual) {
        this.contextual = contextual;
    }

}
