package androidx.cursoradapter;

public final class R {

    private  R() {
    }
    
    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeCursorAdapterString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x4A111 ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x59C3851D ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x468EA02A ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
            
}
