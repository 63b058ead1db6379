/*
 * Fetches the parent's URL through the owner's API client, passing a UrlFetchCallback that wraps
 * this task.
 */
package com.apptimize;

class UrlFetchTask extends BaseTask
{
    final FetchUrlTask parent;

    UrlFetchTask(FetchUrlTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.outer.owner.apiClient.fetch(parent.url, new UrlFetchCallback(this));
    }
}
