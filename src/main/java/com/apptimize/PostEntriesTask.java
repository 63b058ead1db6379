/*
 * Prepares the event stream, then passes the posted entries and the HTTP connection they were sent
 * on to the stream's response handler. Preparation comes first, so the handler works on a prepared
 * stream.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask
{
    final HttpURLConnection httpURLConnection;
    final List postedEntries;
    final EventStream owner;
    PostEntriesTask(EventStream owner,
                             List postedEntries,
                             HttpURLConnection httpURLConnection)
    {
        this.owner = owner;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }
    @Override
    public void run()
    {
        owner.prepare();
        owner.handlePostResponse(postedEntries,
                                          this.httpURLConnection);
    }
}
