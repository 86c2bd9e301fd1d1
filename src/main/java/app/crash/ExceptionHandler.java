/*
 * A hook that takes a throwable and its thread and returns a boolean; the registry keeps at most
 * one, replaced by each call to CrashSdk.setExceptionHandler.
 */
package app.crash;

public interface ExceptionHandler {

    /**
     * Index modulo 4 selects either a 16-bit XOR with a fixed constant (0 to 2) or bitwise
     * inversion (3).
     */
    private static String decodeXor(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2fab3));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56d98c21));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x142fe769));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    boolean handleException(Throwable throwable, Thread thread);

}
