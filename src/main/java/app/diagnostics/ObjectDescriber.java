package app.diagnostics;

import q.c.a.l.w.c_2;
import q.c.a.l.w.g_2;
import q.c.a.l.w.l_2;

public class ObjectDescriber {

    public static String describeRequest(c_2 item) {
        String desc = String.format(xorDecode("").intern(), item.r().e(), Integer.toHexString(item.hashCode()));
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.A().c());
        desc += String.format(lineFormat, item.w().c());
        return desc;
    }

    public static String describeResponse(g_2 item) {
        String desc = String.format(xorDecode("").intern(), item.r().e(), Integer.toHexString(item.hashCode()));
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.A().c());
        desc += String.format(lineFormat, item.w().c());
        return desc;
    }

    public static String describeCall(l_2 item) {
        String desc = String.format(xorDecode("").intern(), item.r().e(), Integer.toHexString(item.hashCode()));
        String lineFormat = xorDecode("").intern();
        desc += String.format(lineFormat, item.A().c());
        desc += String.format(lineFormat, item.w().c());
        desc += String.format(lineFormat, item.w().d());
        return desc;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String part1) {
        StringBuilder part2 = new StringBuilder();
        char part3[] = part1.toCharArray();
        for (int i = 0; i < part3.length; i++) {
            switch (i % 4) {
                case 0:
                    part2.append((char) (part3[i] ^ 0x58b59));
                    break;
                case 1:
                    part2.append((char) (part3[i] ^ 0x5a1811e1));
                    break;
                case 2:
                    part2.append((char) (part3[i] ^ 0xd3af659c));
                    break;
                default:
                    part2.append((char) ~part3[i]);
                    break;
            }
        }

        return part2.toString();
    }
}
