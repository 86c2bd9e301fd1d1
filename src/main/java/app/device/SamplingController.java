package app.device;

// whether the server asked for sampled events
public final class SamplingController {
    private static volatile boolean samplingEnabled;

    public static void setSamplingEnabled(boolean enabled) {
        samplingEnabled = enabled;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
