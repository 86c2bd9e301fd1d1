package app.crash;

public class StringDecoder {
    // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
    private static String xorDecode(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4b007));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59c551ff));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x6d5c7175));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }


}
