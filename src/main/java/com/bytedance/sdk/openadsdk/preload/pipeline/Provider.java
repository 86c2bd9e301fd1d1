package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.pipeline.error.AggregateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the rest of the pipeline once for each item of a list; the failures of all items are thrown
 * together at the end.
 */
public class Provider<T> extends PipelineStep<List<T>, T> {
    @Override
    public Object run(Pipeline<T> pipeline, List<T> input) throws Throwable {
        List<Object> results = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        for (T item : input) {
            try {
                results.add(pipeline.proceed(item));
            } catch (Invocation.InvocationException e) {
                errors.add(e.getCause());
            } catch (Throwable e) {
                errors.add(e);
            }
        }
        if (!errors.isEmpty()) {
            throw new AggregateException(errors);
        }
        return results;
    }
}
