/*
 * A pipeline step whose configuration is a map from string keys to nodes, where each node holds an
 * ordered list of step definitions. Builder gathers the nodes under unique keys and packs them,
 * the routing step class and a listener into one StepDefinition. configure later receives that map
 * as its single argument and keeps it for getNodes. hasFinalStep lets subclasses check whether a
 * node's step list is closed by a FinalStep.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RoutingStep<IN, OUT> extends PipelineStep<IN, OUT> {
    private Map<String, Node> nodes;

    @Override
    public final void configure(Object... args) {
        super.configure(args);
        // Exactly one argument is accepted, and it must not be null; a missing argument, several
        // arguments or a null first argument fails before the cast.
        if (args == null || args.length != 1 || args[0] == null) {
            throw new IllegalStateException(decode("").intern());
        }
        try {
            // Generics are erased, so the cast checks only that the argument is a Map; keys or
            // values of the wrong type show up only later, when the map's entries are read.
            this.nodes = (Map<String, Node>) args[0];
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each character is transformed by one of four rules chosen by its index mod 4, so the output
     * has the same length as the input.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4b306));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59c56d1c));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x6d692895));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    public static final class Builder {
        /**
         * A HashMap keeps keys unique but gives the nodes no order.
         */
        private Map<String, Node> nodes = new HashMap<>();
        private PipelineListener listener;

        /**
         * Registers an empty node under a new key and returns it so steps can be chained onto it;
         * a key already in use throws rather than replacing the earlier node.
         */
        public Node addNode(String key) {
            if (nodes.containsKey(key)) {
                throw new IllegalArgumentException(decode("").intern());
            }
            Node node = new Node();
            nodes.put(key, node);
            return node;
        }

        /**
         * The given routing class, the collected nodes and the listener field become a single step
         * definition.
         */
        public StepDefinition build(Class<? extends RoutingStep> clazz) {
            return StepDefinition.StepDefinitionBuilder.builder()
                    .stepClass(clazz)
                    .nodes(nodes)
                    .listener(listener)
                    .build();
        }

        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x4cb02));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x59d208be));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0x7b2f309d));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }

    }

    public static final class Node {
        /**
         * Definitions stay in the order they were added, and the same definition may appear more
         * than once.
         */
        public List<StepDefinition> steps = new ArrayList<>();

        public Node addStep(StepDefinition stepDefinition) {
            steps.add(stepDefinition);
            return this;
        }

        public Node addSteps(List<StepDefinition> stepDefinitions) {
            steps.addAll(stepDefinitions);
            return this;
        }

    }

    public Map<String, Node> getNodes() {
        return nodes;
    }

    /**
     * Only the last definition is checked, and it matches only when its class is exactly
     * FinalStep, not a subclass; an empty list gives false.
     */
    public boolean hasFinalStep(List<StepDefinition> stepDefinitions) {
        if (stepDefinitions.isEmpty()) return false;
        return stepDefinitions.get(stepDefinitions.size() - 1).stepClass == FinalStep.class;
    }

}
