package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

/**
 * A step of a pipeline: its class, the arguments it is configured with and its listener.
 */
public class StepDefinition {
    public Class<?> stepClass;
    public Object[] args;
    public PipelineListener listener;

    public static final class StepDefinitionBuilder {
        private final StepDefinition definition = new StepDefinition();

        public static StepDefinitionBuilder builder() {
            return new StepDefinitionBuilder();
        }

        public StepDefinitionBuilder stepClass(Class<?> stepClass) {
            definition.stepClass = stepClass;
            return this;
        }

        public StepDefinitionBuilder args(Object... args) {
            definition.args = args;
            return this;
        }

        // a routing step takes its nodes as its one argument
        public StepDefinitionBuilder nodes(Object nodes) {
            definition.args = new Object[]{nodes};
            return this;
        }

        public StepDefinitionBuilder listener(PipelineListener listener) {
            definition.listener = listener;
            return this;
        }

        public StepDefinition build() {
            return definition;
        }
    }
}
