package com.apptimize;

class StartIfEnabledTask extends Counter
{
    final ConfigProvider env;
    final SessionController owner;
    StartIfEnabledTask(SessionController owner, ConfigProvider env)
    {
        this.owner = owner;
        this.env = env;
    }
    @Override
    public void run()
    {
        if (!env.getConfig().isEnabled())
        {
            return;
        }
        if (owner.session != null)
        {
            owner.session.start();
        }
    }
}
