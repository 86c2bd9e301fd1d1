package com.bytedance.sdk.openadsdk.preload.pipeline;

/**
 * The rest of a run: hands a value to the next step and looks up what earlier steps took and gave.
 */
public interface Pipeline<T> {
    Object invoke(T input) throws Exception;

    <O> O resolveOutput(Class<? extends PipelineStep<?, O>> stepClass);

    <I> I resolveInput(Class<? extends PipelineStep<I, ?>> stepClass);

    // the steps hand their result on under this name
    default Object proceed(T input) throws Exception {
        return invoke(input);
    }

    // what the given step handed on (the listeners read a loader's (Uri, package) pair)
    @SuppressWarnings("unchecked")
    default <X> X getInput(Class<?> stepClass) {
        return (X) resolveOutput((Class) stepClass);
    }
}
