/*
 * Handles one Android Message for a dispatcher by acting on the dispatcher's manager according to
 * msg.what. Code 1 schedules a refresh, 2 checks an event value, 4 refreshes, 3 reports enabled or
 * disabled to the manager's listener based on arg1, and 5 marks the manager stopped and disables
 * the SDK. Any other code goes to the dispatcher's default handling.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseTask
{
    final Message msg;
    final MessageDispatcher owner;
    MessageHandlerTask(MessageDispatcher owner, Message msg)
    {
        this.owner = owner;
        this.msg = msg;
    }
    @Override
    public void run()
    {
        boolean flag = FlowControl.flag;
        // Cases fall through to the next one only while the flow flag is set.
        switch (msg.what)
        {
            case 1:
                owner.manager.scheduleRefresh(msg);
                if (!flag)
                {
                    return;
                }
            case 2:
                owner.manager.checkEventValue(msg);
                if (!flag)
                {
                    return;
                }
            case 4:
               owner.manager.refresh();
               if (!flag)
               {
                   return;
               }
            case 3:
               // Case 3 does nothing when there is no listener. A nonzero arg1 means enabled, for
               // example what=3, arg1=1 calls onEnabled and, with the flow flag clear, returns.
               if (owner.manager.listener == null)
               {
                   return;
               }
               if (msg.arg1 != 0)
               {
                   owner.manager.listener.onEnabled();
                   if (!flag)
                   {
                       return;
                   }
               }
               owner.manager.listener.onDisabled();
               if (!flag)
               {
                   return;
               }
            case 5:
               owner.manager.stopped = true;
               Apptimize.disable();
               if (!flag)
               {
                   return;
               }
            default:
               // Unlisted what values, such as 0 or 6, come here directly.
               MessageDispatcher.dispatchDefault(owner, msg);
               return;
        }
    }
}
