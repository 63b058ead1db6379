package com.apptimize;

final class PreprocessingCallbackTask extends Counter
{
    final Counter completionCallback;
    final TaskQueue preprocessors;
    final Filter metaData;
    PreprocessingCallbackTask(TaskQueue preprocessors,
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
            completionCallback.run();
            if (Constants.mode == 0)
            {
                return;
            }
        }
        ((EventTarget)preprocessors.first()).prepare(this.metaData,
                                           SessionManager.createDeferredBatch(metaData,
                                                                              preprocessors.rest(),
                                                                              completionCallback));
    }
}
