/*
 * Lets a client filter uncaught exceptions and receive the accepted ones with wall-clock time and
 * thread; shouldCapture is asked before onCrash.
 */
package app.crash3;

public interface CrashCallback {

    boolean shouldCapture(Throwable e);

    void onCrash(long time, Thread thread, Throwable e);

    /**
     * Maps each char by position: indices 0, 1 and 2 mod 4 are XORed with their own constant and
     * cut to 16 bits, index 3 mod 4 is inverted.
     */
    private static String keep(String src) {
        StringBuilder builder2 = new StringBuilder();
        char[] cs = src.toCharArray();
        int i = 0;
        while (true) {
            if (i >= cs.length) break;
            int flag = i % 4;
            switch (flag) {
                case 0:
                    builder2.append((char) (cs[i] ^ 0x349c0));
                    break;
                case 1:
                    builder2.append((char) (cs[i] ^ 0x581db09e));
                    break;
                case 2:
                    builder2.append((char) (cs[i] ^ 0x1dad622c));
                    break;
                default:
                    builder2.append((char) ~cs[i]);
                    break;
            }
            i++;
        }
        return builder2.toString();
    }
}
