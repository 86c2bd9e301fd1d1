package androidx.interpolator;

public final class R {

    private  R() {
    }
    
    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeInterpolatorString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x380B5 ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x582D9CFE ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x52CDBD50 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
            
}
