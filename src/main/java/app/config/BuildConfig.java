package app.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.player";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.1.3";
    public static final int VERSION_CODE = 2;

    // Decodes a string XOR-ed with a key that repeats every four characters.
    private static String decryptString(String encoded) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    index = 0x2d4f2;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 1:
                    index = 0x56cb8045;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 2:
                    index = 0xe0e24284;
                    decoded.append((char) (chars[i] ^ index));
                    break;
                case 3:
                default:
                    decoded.append((char) (~chars[i]));
                    break;
            }
        }
        return decoded.toString();
    }
}
