package androidx.lifecycle;

/**
 * A simple callback that receives changed data.
 *
 * @param <T> The type of the parameter
 */
public interface Observer<T> {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeObserverString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Positions 0, 1 and 2 of each group of four are XORed; position 3 is complemented.
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x2FEDF ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x56DA03CD ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x1582813F ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        // Empty input returns an empty string; null input throws NullPointerException at the loop.
        return builder.toString();
    }
        
    
    /**
     * Called when the data is changed.
     * @param t  The new data
     */
    void onChanged(T t);
}
