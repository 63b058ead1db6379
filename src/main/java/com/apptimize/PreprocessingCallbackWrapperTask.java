/*
 * Steps through a queue of preprocessors over the metadata. With no queue, it runs the completion
 * callback. Otherwise it calls process on the first element with a deferred task built from the
 * rest of the queue and the callback, so the chain continues one element at a time.
 */
package com.apptimize;

final class PreprocessingCallbackWrapperTask extends BaseTask
{
    final BaseTask completionCallback;
    final TaskQueue preprocessors;
    final MetaData metaData;
    PreprocessingCallbackWrapperTask(TaskQueue preprocessors,
                                  BaseTask completionCallback,
                                  MetaData metaData)
    {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run()
    {
        // A null queue means no preprocessors remain, so the callback runs directly.
        if (preprocessors == null)
        {
            this.completionCallback.run();
            if (Constants.mode == 0)
            {
                return;
            }
        }
        ((EventTarget) preprocessors.first()).process(metaData,
                VariantManager.createDeferredTask(metaData,
                                                  preprocessors.rest(),
                                                  this.completionCallback));
    }
}
