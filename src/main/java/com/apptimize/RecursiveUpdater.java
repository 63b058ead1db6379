/*
 * Keeps a version number and the entries received for it at this node, with child updaters held in
 * an UpdaterChildren handler looked up by Version. advance walks a versions list by index: at the
 * list's end the entries belong to this node, and before that the handler continues from that
 * index. tryUpdate keeps pending entries only when asked for the current version and drops them
 * otherwise. It then adopts the version when this node matches or the handler reports an update.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class RecursiveUpdater
{
    private Version source;
    /**
     * Version that pendingEntries belong to; it is 0 until advance reaches this node.
     */
    private int version;
    private List<Entry> pendingEntries;
    private UpdaterChildren handler;
    private static final String[] tags;

    public RecursiveUpdater(Version source)
    {
        this.source = source;
        pendingEntries = new ArrayList<Entry>();
        handler = UpdaterChildren.create();
    }

    /**
     * Starts the walk at index 0, so with an empty versions list the entries land directly on the
     * new root.
     */
    public static RecursiveUpdater create(List<Version> versions,
                                          List<Entry> entries,
                                          Version source,
                                          int version)
    {
        RecursiveUpdater updater = new RecursiveUpdater(source);
        updater.advance(versions, entries, 0, version);
        return updater;
    }

    /**
     * A newer version replaces the pending list with a copy of the entries; an equal or older one
     * appends to it. Example: with version 3 holding [a], version 5 with [b] gives [b], while
     * version 3 with [c] gives [a, c].
     */
    private void appendEntries(List<Entry> entries, int version)
    {
        boolean flag = UpdaterChildren.flag;
        DebugLogger.logWithStack(tags[1], version);
        // When the flag is set, only the first entry is logged.
        for (Entry entry : entries)
        {
            DebugLogger.logWithStack(tags[0], entry.describe());
            if (flag)
            {
                break;
            }
        }
        if (this.version < version)
        {
            pendingEntries = new ArrayList<Entry>(entries);
            if (!flag)
            {
                return;
            }
        }
        pendingEntries.addAll(entries);
    }

    public void advance(List<Version> versions,
                        List<Entry> entries,
                        int versionIndex,
                        int version)
    {
        // Once the index equals the list size, the path is used up; this.version takes the given
        // value even when that value is lower than before.
        if (versionIndex == versions.size())
        {
            appendEntries(entries, version);
            this.version = version;
            if (!UpdaterChildren.flag)
            {
                return;
            }
        }
        handler.advance(versions, entries, versionIndex, version);
    }

    /**
     * Returns true when this node held the requested version or the handler accepted it, and only
     * then is that version recorded.
     */
    public boolean tryUpdate(int version)
    {
        boolean flag = UpdaterChildren.flag;
        boolean updateVersion = false;
        // Pending entries are kept when the requested version is the current one.
        keepPending:
        {
            if (version == this.version)
            {
                updateVersion = true;
                if (!flag)
                {
                    break keepPending;
                }
                BaseTask.count++;
            }
            if (!pendingEntries.isEmpty())
            {
                pendingEntries = new ArrayList<Entry>();
            }
        }
        // Children are always asked, even when this node already matched.
        updateVersion |= handler.tryUpdate(version);
        if (updateVersion)
        {
            this.version = version;
        }

        return updateVersion;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes alter this node's
     * pending entries.
     */
    List<Entry> getEntries()
    {
        return pendingEntries;
    }

    int getVersion()
    {
        return version;
    }

    RecursiveUpdater getChild(Version key)
    {
        return handler.get(key);
    }

    // Decodes the XOR-obfuscated log strings.
    static
    {
        // Each string's chars are XORed with keys[m % 5], cycling the five keys, and interned into
        // tags in the same order.
        String[] strs = { "", "" };
        int[] keys = { 116, 16, 108, 118, 100 };
        tags = new String[strs.length];
        for (int i = 0; i < strs.length; i++)
        {
            char[] toks = strs[i].toCharArray();
            for (int m = 0; m < toks.length; m++)
            {
                toks[m] = (char) (toks[m] ^ keys[m % 5]);
            }
            tags[i] = new String(toks).intern();
        }
    }
}
