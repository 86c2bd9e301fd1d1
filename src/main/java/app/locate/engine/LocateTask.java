package app.locate.engine;

/**
 * Fetch task
 */
public final class LocateTask {

    /** Stop sentinel */
    public static final LocateTask STOP_TASK = new LocateTask();

    /** Task kind: 1 = normal, -1 = stop sentinel */
    private final int kind;

    /** Compressed payload */
    private final byte[] data;

    /** Payload tag */
    private final String key;

    /** Object the task was built from */
    public final Object request;

    /** Uncompressed payload text */
    public String payloadText;

    /** Set to the time the task was sent */
    public long completedAt;

    /** Remaining retry count: initial 1, decrement on failure */
    private int retryCount = 1;

    /**
     * Normal-task constructor
     */
    public LocateTask(byte[] data, String key, Object request) {
        this.kind = 1;
        this.data = data;
        this.key = key;
        this.request = request;
    }

    /**
     * Sentinel-task constructor
     */
    private LocateTask() {
        this.kind = -1;
        this.data = null;
        this.key = null;
        this.request = null;
    }


    /**
     * Helper: get task payload data.
     */
    public static byte[] getData(LocateTask wTask) {
        return wTask.data;
    }

    /**
     * Helper: get task key.
     */
    public static String getKey(LocateTask wTask) {
        return wTask.key;
    }

    /**
     * Helper: get task kind.
     */
    public static int getKind(LocateTask wTask) {
        return wTask.kind;
    }

    /**
     * Helper: decrement the retry count, returning its previous value.
     */
    public static int consumeRetry(LocateTask wTask) {
        return wTask.retryCount--;
    }

    /**
     * Helper: peek remaining retry count.
     */
    public static int getRetryCount(LocateTask wTask) {
        return wTask.retryCount;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x31f2d));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x580f2880));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe9031c09));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
