/*
 * Routes one entry either to the event stream's queue or to its stored save path, depending on
 * whether the stream's environment is enabled. When it is enabled, the stream is prepared before
 * the entry is enqueued, and in mode 0 the task stops there. Otherwise the entry builder and its
 * flushing record are saved under a fixed key.
 */
package com.apptimize;

class EntryFlushTask extends BaseTask
{
    final RequestBuilder entryToAddBuilder;
    final ResponseRecord entryStoreFlushing;
    private static final String tag;
    final EventStream host;
    EntryFlushTask(EventStream host, RequestBuilder entryToAdd, ResponseRecord entryStoreFlushing)
    {
        this.host = host;
        this.entryToAddBuilder = entryToAdd;
        this.entryStoreFlushing = entryStoreFlushing;
    }
    @Override
    public void run()
    {
        if (host.environment.isEnabled())
        {
            host.prepare();
            host.enqueue(this.entryToAddBuilder, entryStoreFlushing);
            // In mode 0 an enabled stream never reaches save; with any other mode the entry is
            // both enqueued and saved.
            if (Constants.mode == 0)
            {
                return;
            }
        }
        host.save(tag,
                                              this.entryToAddBuilder,
                                              this.entryStoreFlushing);
    }

    // Decodes the XOR-obfuscated store key.
    static
    {
        // Each char is XORed with keys[n % 5] and the result is interned at class load.
        char[] toks = "".toCharArray();
        int[] keys = { 22, 18, 124, 11, 43 };
        for (int n = 0; n < toks.length; n++)
        {
            toks[n] = (char) (toks[n] ^ keys[n % 5]);
        }
        tag = new String(toks).intern();
    }
}
