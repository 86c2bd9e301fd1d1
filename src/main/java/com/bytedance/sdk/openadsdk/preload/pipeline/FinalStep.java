package com.bytedance.sdk.openadsdk.preload.pipeline;

/**
 * Marks the end of a route: gives back its input and hands nothing on.
 */
public class FinalStep<T> extends PipelineStep<T, Object> {
    @Override
    public Object run(Pipeline<Object> pipeline, T input) throws Throwable {
        return input;
    }
}
