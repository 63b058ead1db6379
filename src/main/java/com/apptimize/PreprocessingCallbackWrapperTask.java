package com.apptimize;

final class PreprocessingCallbackWrapperTask extends Counter
{
    final Counter completionCallback;
    final TaskQueue preprocessors;
    final Filter metaData;
    PreprocessingCallbackWrapperTask(TaskQueue preprocessors,
                                  Counter completionCallback,
                                  Filter metaData)
    {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run()
    {
        if (preprocessors == null)
        {
            this.completionCallback.run();
            if (Constants.mode == 0)
            {
                return;
            }
        }
        ((EventTarget) preprocessors.first()).process(metaData,
                SessionManager.createDeferredTask(metaData,
                                                  preprocessors.rest(),
                                                  this.completionCallback));
    }
}
