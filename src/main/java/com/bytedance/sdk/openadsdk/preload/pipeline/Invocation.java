package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs a list of steps: each step gets the rest of the list as its pipeline. Every step's input and
 * output is kept for {@link #resolveInput}/{@link #resolveOutput}. The listeners hear of a step:
 * start; success once it hands its result on (or returns without handing on); error when it fails
 * itself; retry each time a retrying step hands it a value; and a retrying step's final failure.
 */
public class Invocation<T> implements Pipeline<T> {
    private final List<StepDefinition> steps;
    private final int index;
    private final Map<Class<?>, Object[]> records;
    private final String key;
    // the step that hands its result to this invocation
    private PipelineStep<?, ?> previous;
    private PipelineListener previousListener;
    private boolean handedOn;

    public Invocation(List<StepDefinition> steps) {
        this(steps, 0, new HashMap<Class<?>, Object[]>(), UUID.randomUUID().toString());
    }

    private Invocation(List<StepDefinition> steps, int index, Map<Class<?>, Object[]> records, String key) {
        this.steps = steps;
        this.index = index;
        this.records = records;
        this.key = key;
    }

    // the same run, going on with other steps under the given statistics key (a route's node)
    public Invocation<T> branch(List<StepDefinition> steps, String key) {
        return new Invocation<>(steps, 0, records, key);
    }

    @Override
    public Object invoke(T input) throws Exception {
        if (previous != null) {
            record(previous.getClass(), 1, input);
            if (previous instanceof RetryingStep) {
                return runStep(input, true);
            }
            if (!handedOn) {
                handedOn = true;
                if (previousListener != null) {
                    previousListener.dispatchSuccess(this, previous);
                }
            }
            if (previous instanceof Provider) {
                // each item of a list is a run of its own, with its own statistics key
                return new Invocation<T>(steps, index, records, UUID.randomUUID().toString()).runStep(input, false);
            }
        }
        return runStep(input, false);
    }

    @SuppressWarnings("unchecked")
    private Object runStep(T input, boolean retried) {
        if (index >= steps.size()) {
            return input;
        }
        StepDefinition definition = steps.get(index);
        PipelineStep<Object, Object> step;
        try {
            step = (PipelineStep<Object, Object>) definition.stepClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new InvocationException(e);
        }
        step.key = key;
        step.configure(definition.args);
        record(definition.stepClass, 0, input);
        Invocation<Object> next = new Invocation<>(steps, index + 1, records, key);
        next.previous = step;
        next.previousListener = definition.listener;
        PipelineListener listener = definition.listener;
        if (listener != null) {
            listener.dispatchStart(this, step);
            if (retried) {
                listener.dispatchRetry(this, step);
            }
        }
        Object result;
        try {
            result = step.run(next, input);
        } catch (InvocationException e) {
            // a later step failed; its own listener heard of it
            throw e;
        } catch (Throwable e) {
            if (listener != null) {
                if (step instanceof RetryingStep) {
                    listener.dispatchFailure(this, step, e);
                } else {
                    listener.dispatchError(this, step, e);
                }
            }
            throw new InvocationException(e);
        }
        if (listener != null && !next.handedOn) {
            listener.dispatchSuccess(this, step);
        }
        return result;
    }

    private void record(Class<?> stepClass, int slot, Object value) {
        Object[] record = records.get(stepClass);
        if (record == null) {
            record = new Object[2];
            records.put(stepClass, record);
        }
        record[slot] = value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <O> O resolveOutput(Class<? extends PipelineStep<?, O>> stepClass) {
        Object[] record = records.get(stepClass);
        return record == null ? null : (O) record[1];
    }

    @SuppressWarnings("unchecked")
    @Override
    public <I> I resolveInput(Class<? extends PipelineStep<I, ?>> stepClass) {
        Object[] record = records.get(stepClass);
        return record == null ? null : (I) record[0];
    }

    /**
     * A step failed; the cause is its error.
     */
    public static class InvocationException extends RuntimeException {
        public InvocationException(Throwable cause) {
            super(cause);
        }
    }
}
