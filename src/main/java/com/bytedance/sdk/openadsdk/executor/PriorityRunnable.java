package com.bytedance.sdk.openadsdk.executor;

/** A task with a priority for the SDK's thread pool. */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
    private final int priority;

    /** A task of normal priority. */
    public PriorityRunnable() {
        this(5);
    }

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityRunnable other) {
        return Integer.compare(other.priority, priority);
    }
}
