/*
 * Base class for observers of step events. Each final dispatch method forwards to the matching on
 * callback, and every callback does nothing by default, so a subclass overrides only the events it
 * needs.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.listener;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

/**
 * Callbacks for {@link PipelineStep} events.
 */
public abstract class PipelineListener {
    /**
     * The dispatch methods take a raw Pipeline, which lets callers send events without naming its
     * type parameter; the generic on callbacks then accept it. Because they are final, a subclass
     * cannot alter this forwarding.
     */
    public final void dispatchError(Pipeline pipeline, PipelineStep step, Throwable t) {
        onError(pipeline, step, t);
    }

    public final void dispatchRetry(Pipeline pipeline, PipelineStep step) {
        onRetry(pipeline, step);
    }

    public final void dispatchSuccess(Pipeline pipeline, PipelineStep step) {
        onSuccess(pipeline, step);
    }

    public final void dispatchStart(Pipeline pipeline, PipelineStep step) {
        onStart(pipeline, step);
    }

    /**
     * This forwards to onRetryFailed, which is a separate callback from onFailure and onError.
     */
    public final void dispatchRetryFailed(Pipeline pipeline, PipelineStep step, Throwable t) {
        onRetryFailed(pipeline, step, t);
    }

    public final void dispatchFailure(Pipeline pipeline, PipelineStep step, Throwable t) {
        onFailure(pipeline, step, t);
    }

    /**
     * success notification.
     */
    public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
    }

    /**
     * retry notification.
     */
    public <T> void onRetry(Pipeline<T> pipeline, PipelineStep step) {
    }

    /**
     * start notification.
     */
    public <T> void onStart(Pipeline<T> pipeline, PipelineStep step) {
    }

    /**
     * retry failure notification.
     */
    public <T> void onRetryFailed(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
    }

    /**
     * failure notification.
     */
    public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
    }

    /**
     * error notification.
     */
    public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
    }

}
