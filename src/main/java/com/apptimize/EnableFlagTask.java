/*
 * Task whose run turns on the config sync manager's static enabled setting; it holds the
 * response-processing task it was given.
 */
package com.apptimize;

class EnableFlagTask extends BaseTask
{
    final ResponseProcessTask owner;
    EnableFlagTask(ResponseProcessTask owner)
    {
        this.owner = owner;
    }
    @Override
    public void run()
    {
        ConfigSyncManager.setEnabled(true);
    }

}
