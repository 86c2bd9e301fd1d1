/*
 * Contract with four lifecycle hooks, start, stop, onCreate and onDestroy, plus a private string
 * helper; the interface itself sets no order for these calls.
 */
package app.callback;

public interface LifecycleCallbacks {
    /**
     * Same-length transform: positions 0 to 2 of each group of four are XORed with separate keys,
     * and position 3 is bit-inverted.
     */
    private static String decodeText(String input) {
        StringBuilder output = new StringBuilder();
        char[] decodes = input.toCharArray();
        for (int i = 0; i < decodes.length; i++) {
            switch (i % 4) {
                case 0: {
                    output.append((char) (decodes[i] ^ 0x49f0e));
                    break;
                }

                case 1: {
                    output.append((char) (decodes[i] ^ 0x59c3235f));
                    break;
                }
                case 2: {
                    output.append((char) (decodes[i] ^ 0x4670286d));
                    break;
                }

                default: {
                    output.append((char) ~decodes[i]);
                    break;
                }
            }
        }
        return output.toString();
    }
    void start();

    void stop();

    void onCreate();

    void onDestroy();
}
