package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends Counter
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
                owner.manager.processMessage(msg);
                if (!flag)
                {
                    return;
                }
            case 2:
                owner.manager.finishMessage(msg);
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
               if (owner.manager.callback == null)
               {
                   return;
               }
               if (msg.arg1 != 0)
               {
                   owner.manager.callback.onEnabled();
                   if (!flag)
                   {
                       return;
                   }
               }
               owner.manager.callback.onDisabled();
               if (!flag)
               {
                   return;
               }
            case 5:
               owner.manager.disabled = true;
               Apptimize.disable();
               if (!flag)
               {
                   return;
               }
            default:
               MessageDispatcher.dispatchDefault(owner, msg);
               return;
        }
    }
}
