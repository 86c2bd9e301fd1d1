package app.device;

/**
 * Has no fields and no public members; its only content is a private static string helper.
 */
public class SessionMarker {
    /**
     * XORs each char with one of four constants, chosen by index % 4, and casts the result to
     * char, keeping its low 16 bits. The output has the input's length.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x5634F));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x5A09F243));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xA05F7799));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }
}
