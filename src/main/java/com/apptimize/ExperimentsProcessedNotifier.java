/*
 * Logs a fixed message, then tells each listener in the supplied list that experiments have been
 * processed. The constructor stores the list reference as given, so run walks whatever that list
 * holds when it executes. Each element is cast to the processed-listener interface, so an element
 * of any other type throws ClassCastException.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends BaseTask
{
    private static final String LOG_MESSAGE;
    final List onExperimentsProcessedListenersCopy;
    final ExperimentManager manager;
    ExperimentsProcessedNotifier(ExperimentManager manager,
                                 List listeners)
    {
        this.manager = manager;
        this.onExperimentsProcessedListenersCopy = listeners;
    }

    @Override
    public void run()
    {
        int mode = Constants.mode;
        DebugLog.log(LOG_MESSAGE);
        for (Object listenerCopy : onExperimentsProcessedListenersCopy)
        {
            ((Apptimize.OnExperimentsProcessedListener)listenerCopy).onExperimentsProcessed();
            // With a nonzero mode, only the first listener is called.
            if (mode != 0)
            {
                break;
            }
        }
    }

    // Decodes the XOR-obfuscated log string.
    static
    {
        // Each char is XORed with keys[k % 5] and interned once at class load.
        char[] toks = "".toCharArray();
        int[] keys = { 86, 94, 78, 62, 52 };
        for (int k = 0; k < toks.length; k++)
        {
            toks[k] = (char) (toks[k] ^ keys[k % 5]);
        }
        LOG_MESSAGE = new String(toks).intern();
    }
}
