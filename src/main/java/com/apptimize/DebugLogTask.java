/*
 * Logs a debug message under the experiment manager's tag, then collects enrollment info for the
 * manager's enrolled test ids and passes the ids and that info list to the manager's event logger.
 * The manager is asked for its enrolled ids twice: once to build the list and once for the logging
 * call.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DebugLogTask extends BaseTask
{
    private static final String tag;
    final ExperimentManager manager;
    final String debugMessage;
    DebugLogTask(ExperimentManager manager,
                 String debugMessage)
    {
        this.manager = manager;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run()
    {
        int mode = Constants.mode;
        // The static prefix goes in front of the caller's message; this local shadows the field of
        // the same name.
        String debugMessage = tag;
        debugMessage += this.debugMessage;
        Logger.debug(ExperimentManager.TAG, debugMessage);
        List tests = new LinkedList();
        // With a nonzero Constants.mode the loop stops after the first id, so the list then holds
        // at most one entry.
        for (Iterator iterator = manager.getEnrolledIds().iterator(); iterator.hasNext();)
        {
            long testId = (Long) iterator.next();
            tests.add(manager.getEnrollmentInfo(testId));
            if (mode != 0)
            {
                break;
            }
        }
        manager.eventLogger.logEnrollments(manager.getEnrolledIds(),
                                             tests);
    }

    // Decodes the XOR-obfuscated log prefix.
    static
    {
        // Each char is XORed with keys[m % 5], cycling through the five keys, and the result is
        // interned once at class load.
        char[] toks = "".toCharArray();
        int[] keys = { 21, 43, 33, 121, 16 };
        for (int m = 0; m < toks.length; m++)
        {
            toks[m] = (char) (toks[m] ^ keys[m % 5]);
        }
        tag = new String(toks).intern();
    }
}
