/*
 * Each fetch is queued as a FetchUrlTask on the owner's executor, so fetch returns at once.
 */
package com.apptimize;

// Fetches the lists that targeting conditions name, for UrlListManager.
class RequestDispatcher {
    final UrlListManager owner;

    RequestDispatcher(UrlListManager owner) {
        this.owner = owner;
    }

    void fetch(String url, BaseTask callback) {
        owner.executor.submit(new FetchUrlTask(this, url, callback));
    }
}
