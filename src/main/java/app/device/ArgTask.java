package app.device;

// computes a value once from the first call's args and keeps it
public abstract class ArgTask<T> {
    private volatile T value;
    private volatile boolean done;

    protected T compute(Object... args) {
        return null;
    }

    protected T create(Object... args) {
        return compute(args);
    }

    public T get(Object... args) {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = create(args);
                    done = true;
                }
            }
        }
        return value;
    }
}
