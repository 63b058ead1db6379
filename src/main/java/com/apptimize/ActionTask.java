package com.apptimize;

class ActionTask extends Counter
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
