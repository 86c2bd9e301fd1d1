/*
 * Callback contract through which cell and GPS events (CellInfo2 and GpsFix both extend
 * LocationEvent) and cell-id change notices are delivered. The private static helper is usable
 * only inside the interface, which requires Java 9 or later.
 */
package app.locate.engine;

public interface LocationStrategy {

    void onCellRecord(LocationEvent event);

    /**
     * Receives two int hashes, one for the serving cell and one for the neighbors, as the
     * parameter names state.
     */
    void onCellIdsChanged(int cellHashCode, int neighborHash);

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        // Same index-mod-4 XOR scheme as the other classes, with its own constants; the char cast
        // keeps the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x35cbb));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58297e06));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x4f016425));
                    break;
                case 3:
                    builder.append((char) (chars[i] ^ 4294967295L));
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }
}
