package com.bytedance.sdk.openadsdk.preload.pipeline;

/**
 * A Pipeline that forwards input and output lookups to a delegate; it cannot be invoked itself.
 */
public final class PipelineDelegate<IN> implements Pipeline<IN> {
    private Pipeline<IN> delegate;

    public PipelineDelegate(Pipeline<IN> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(IN input) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <O> O resolveOutput(Class<? extends PipelineStep<?, O>> stepClass) {
        return delegate.resolveOutput(stepClass);
    }

    @Override
    public <I> I resolveInput(Class<? extends PipelineStep<I, ?>> stepClass) {
        return delegate.resolveInput(stepClass);
    }

}
