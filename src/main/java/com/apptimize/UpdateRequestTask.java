/*
 * Captures a config event, URL hash, etag and force flag at construction and later passes them
 * unchanged to the experiment manager's recordEvent. The call therefore uses the values from when
 * the task was built, not from when it runs.
 */
package com.apptimize;

class UpdateRequestTask extends BaseTask
{
    final String etag;
    final boolean force;
    final ConfigEvent metaData;
    final String urlHash;
    final ExperimentManager manager;
    UpdateRequestTask(ExperimentManager manager,
                      ConfigEvent metaData,
                      String urlHash,
                      String etag,
                      boolean force)
    {
        this.manager = manager;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run()
    {
        this.manager.recordEvent(this.metaData,
                               this.urlHash,
                               this.etag,
                               this.force);
    }
}
