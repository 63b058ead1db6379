package com.apptimize;

class EnableFlagTask extends Counter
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
