/*
 * Starts the controller's current session only when the SDK environment reports that it is enabled
 * and a session exists; otherwise run does nothing.
 */
package com.apptimize;

class StartIfEnabledTask extends BaseTask
{
    final SdkEnvironment env;
    final SessionController owner;
    StartIfEnabledTask(SessionController owner, SdkEnvironment env)
    {
        this.owner = owner;
        this.env = env;
    }
    @Override
    public void run()
    {
        if (!env.isEnabled())
        {
            return;
        }
        if (owner.session != null)
        {
            owner.session.start();
        }
    }
}
