/*
 * Steps through a queue of preprocessors over the metadata. With no queue, it runs the completion
 * callback directly. Otherwise it calls prepare on the first element, passing a deferred batch
 * built from the remaining elements and the callback, so each step carries the rest of the chain
 * onward.
 */
package com.apptimize;

final class PreprocessingCallbackTask extends BaseTask
{
    final BaseTask completionCallback;
    final TaskQueue preprocessors;
    final MetaData metaData;
    PreprocessingCallbackTask(TaskQueue preprocessors,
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
        // A null queue marks the end of the chain, where only the completion callback is left to
        // run.
        if (preprocessors == null)
        {
            completionCallback.run();
            if (Constants.mode == 0)
            {
                return;
            }
        }
        ((EventTarget)preprocessors.first()).prepare(this.metaData,
                                           VariantManager.createDeferredBatch(metaData,
                                                                              preprocessors.rest(),
                                                                              completionCallback));
    }
}
