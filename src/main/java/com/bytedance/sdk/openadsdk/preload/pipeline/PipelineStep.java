package com.bytedance.sdk.openadsdk.preload.pipeline;

/**
 * One step of a pipeline. The step files override the setup and run methods under several names;
 * each name here calls the next one, so whichever a step overrides is reached.
 */
public abstract class PipelineStep<IN, OUT> {
    private Object[] args;
    String key;

    // setup chain: configure -> init -> setup -> setParams -> setArguments
    public void configure(Object... args) {
        init(args);
    }

    public void init(Object... args) {
        setup(args);
    }

    public void setup(Object... args) {
        setParams(args);
    }

    public void setParams(Object... args) {
        setArguments(args);
    }

    public void setArguments(Object... args) {
        this.args = args;
    }

    // run chain: run -> process -> execute -> handle
    public Object run(Pipeline<OUT> pipeline, IN input) throws Throwable {
        return process(pipeline, input);
    }

    public Object process(Pipeline<OUT> pipeline, IN input) throws Throwable {
        return execute(pipeline, input);
    }

    public Object execute(Pipeline<OUT> pipeline, IN input) throws Throwable {
        return handle(pipeline, input);
    }

    public Object handle(Pipeline<OUT> pipeline, IN input) throws Throwable {
        throw new UnsupportedOperationException(getClass().getName() + " does not run");
    }

    // key of the statistics batch this step writes to; one per package run
    public String getKey() {
        return key;
    }
}
