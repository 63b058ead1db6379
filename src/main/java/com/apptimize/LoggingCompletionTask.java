/*
 * Wraps a completion callback: it logs a fixed debug line under the variant manager's class name,
 * then runs the callback synchronously on the same thread.
 */
package com.apptimize;

class LoggingCompletionTask extends BaseTask
{
    private static final String LOG_MESSAGE;
    final VariantManager manager;
    final BaseTask completionCallback;

    LoggingCompletionTask(VariantManager manager,
                          BaseTask completionCallback)
    {
        this.manager = manager;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run()
    {
        Logger.debug(VariantManager.CLASS_NAME, LOG_MESSAGE);
        // The callback runs only after the line is logged, and any exception it throws propagates
        // out of this run.
        completionCallback.run();
    }

    // Decodes the XOR-obfuscated log string.
    static
    {
        // Each char is XORed with keys[m % 5], and the result is interned once.
        char[] toks = "".toCharArray();
        int[] keys = { 43, 71, 119, 124, 22 };
        for (int m = 0; m < toks.length; m++)
        {
            toks[m] = (char) (toks[m] ^ keys[m % 5]);
        }
        LOG_MESSAGE = new String(toks).intern();
    }
}
