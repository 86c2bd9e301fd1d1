package androidx.lifecycle;

import androidx.annotation.NonNull;

/**
 * A class that has an Android lifecycle.
 *
 * @see Lifecycle
 */
public interface LifecycleOwner {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeLifecycleOwnerString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Mask choice depends only on position, not on character value, so equal characters at
            // different positions can map differently.
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x52CCA ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x59F07DFA ^ input.charAt(i)));
                    break;
                case 2:
                    // The char cast keeps only the low 16 bits of this XOR.
                    builder.append((char) (0xE4F9D947 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
            
    /**
     * Returns the Lifecycle of the provider.
     *
     * @return The lifecycle of the provider.
     */
    @NonNull
    Lifecycle getLifecycle();
}
