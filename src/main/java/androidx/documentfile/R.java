package androidx.documentfile;

public final class R {

    private  R() {
    }
    
    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeDocumentFileString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x3854E ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5837A469 ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0xD93E9823 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
            
}
