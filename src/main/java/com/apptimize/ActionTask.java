/*
 * Task whose run asks the owning ImageCache to ensure its cache directory.
 */
package com.apptimize;

class ActionTask extends BaseTask
{
    final ImageCache owner;

    ActionTask(ImageCache owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.ensureCacheDir();
    }
}
