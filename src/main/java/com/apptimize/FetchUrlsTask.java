/*
 * Sends a request through the ApiClient for each URL in the list, logging each URL first. Every
 * request gets a FetchCallback built from this task, which gives the callback access to the task's
 * client and urlsHash.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

final class FetchUrlsTask extends BaseTask {
    private static final String LOG_PREFIX;
    /**
     * This is a raw list. Every element is cast to String, so a non-String element throws
     * ClassCastException.
     */
    final List urls;
    final ApiClient apiClient;
    final String urlsHash;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR-decode the string with a five-value repeating key
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? ' ' : 'c' : 25 : 'k' : 'A'));
            i++;
        }
        LOG_PREFIX = new String(chars).intern();
    }

    FetchUrlsTask(List urlList, ApiClient apiClient, String urlListHash) {
        this.urls = urlList;
        this.apiClient = apiClient;
        this.urlsHash = urlListHash;
    }

    @Override
    public void run() {
        // The flag is read once, before the loop, so every iteration uses the same value.
        int flag = Flags.controlFlag;
        Iterator it = this.urls.iterator();
        while (it.hasNext()) {
            String url = (String) it.next();
            Logger.verboseAlways(ConfigSyncManager.TAG, new StringBuilder().append(LOG_PREFIX).append(url).toString());
            // Each request passes an empty string as its second argument.
            this.apiClient.request(url, "", new FetchCallback(this));
            // When Flags.controlFlag is nonzero, the loop stops after the first URL has been
            // requested.
            if (flag != 0) {
                return;
            }
        }
    }
}
