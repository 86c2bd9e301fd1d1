package androidx.lifecycle;

import androidx.annotation.NonNull;

/**
 * The interface marks an owner having a {@link ViewModelStore}.
 */
public interface ViewModelStoreOwner {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeViewModelStoreOwnerString(String input)
    {
        StringBuilder builder = new StringBuilder();
        // Null input throws NullPointerException here.
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    // Only the low 16 bits of this constant survive the cast.
                    builder.append((char) (0x56ED0 ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5A0B4C20 ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0xA0D3EC66 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        // Applying the method to its own output restores the input, as XOR and complement undo
        // themselves.
        return builder.toString();
    }
        
    
    /**
     * Returns owned {@link ViewModelStore}
     *
     * @return a {@code ViewModelStore}
     */
    @NonNull
    ViewModelStore getViewModelStore();
}
