/*
 * Fans each pipeline event out to every listener it holds, in the order they were added. Listeners
 * can be given to the constructor or added later. Each callback simply passes its arguments
 * through to every listener in turn, so an exception thrown by one listener stops that event from
 * reaching the listeners after it.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.listener;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link PipelineListener} that forwards every event to the listeners added to it.
 */
public final class CompositeListener extends PipelineListener {
    /**
     * Iteration works on a snapshot, so a listener added during dispatch causes no
     * ConcurrentModificationException and receives only later events.
     */
    private List<PipelineListener> listeners = new CopyOnWriteArrayList<>();

    public CompositeListener(PipelineListener... listeners) {
        // A null array is ignored, but null elements inside it are still stored; the loops skip
        // them.
        if (listeners == null) return;
        this.listeners.addAll(Arrays.asList(listeners));
    }

    public void addListener(PipelineListener listener) {
        // Null listeners passed here are dropped, unlike null elements given to the constructor.
        if (listener == null) return;
        this.listeners.add(listener);
    }

    @Override
    public <T> void onSuccess(Pipeline<T> pipeline, PipelineStep step) {
        for (PipelineListener listener : listeners) {
            // Skips any null elements that came in through the constructor.
            if (listener == null) continue;
            listener.onSuccess(pipeline, step);
        }
    }

    @Override
    public <T> void onRetry(Pipeline<T> pipeline, PipelineStep step) {
        for (PipelineListener listener : listeners) {
            if (listener == null) continue;
            listener.onRetry(pipeline, step);
        }
    }

    @Override
    public <T> void onStart(Pipeline<T> pipeline, PipelineStep step) {
        for (PipelineListener listener : listeners) {
            if (listener == null) continue;
            listener.onStart(pipeline, step);
        }
    }

    @Override
    public <T> void onFailure(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
        for (PipelineListener listener : listeners) {
            if (listener == null) continue;
            listener.onFailure(pipeline, step, th);
        }
    }

    @Override
    public <T> void onError(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
        for (PipelineListener listener : listeners) {
            if (listener == null) continue;
            listener.onError(pipeline, step, th);
        }
    }

    @Override
    public <T> void onRetryFailed(Pipeline<T> pipeline, PipelineStep step, Throwable th) {
        for (PipelineListener listener : listeners) {
            if (listener == null) continue;
            listener.onRetryFailed(pipeline, step, th);
        }
    }

}
