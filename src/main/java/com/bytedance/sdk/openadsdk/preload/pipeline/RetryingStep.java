/*
 * Runs the rest of the pipeline with this step's result, and when that call fails it calls the
 * pipeline again for as long as shouldRetry accepts the latest error. When shouldRetry refuses an
 * error, that error is rethrown.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline;

public abstract class RetryingStep<IN, OUT> extends PipelineStep<IN, OUT> {
    private IN input;

    @Override
    public final Object run(Pipeline<OUT> pipeline, IN input) throws Throwable {
        // The input is stored before the first call so getResult and getInput can read it on every
        // retry.
        this.input = input;
        try {
            return pipeline.invoke(getResult());
        } catch (Invocation.InvocationException e) {
            return retry(pipeline, input, e.getCause());
        } catch (Throwable e) {
            return retry(pipeline, input, e);
        }
    }

    private Object retry(Pipeline<OUT> pipeline, IN input, Throwable e) throws Throwable {
        while (shouldRetry(e)) {
            try {
                return pipeline.invoke(getResult());
            } catch (Invocation.InvocationException ee) {
                e = ee.getCause();
            } catch (Throwable ee) {
                e = ee;
            }
        }
        throw e;
    }

    public OUT getResult() {
        // By default the input is passed on unchanged as the output, through an unchecked cast.
        return (OUT) (Object) input;
    }

    public final IN getInput() {
        return input;
    }

    public abstract boolean shouldRetry(Throwable e);

}
