/*
 * Declares a deprecated owner interface that narrows getLifecycle to the registry type, and
 * carries a private static helper that rebuilds a string by undoing a four-position character
 * mask.
 */
package androidx.lifecycle;

import androidx.annotation.NonNull;

/**
 * {@link LifecycleOwner} which uses {@link LifecycleRegistry} to handle lifecycle.
 */
@Deprecated
public interface LifecycleRegistryOwner extends LifecycleOwner {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeLifecycleRegistryOwnerString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x3ED9A ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5856F6C1 ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x4352D600 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
    
    /**
     * This is a covariant override, so callers holding this interface get a LifecycleRegistry
     * without a cast, and implementers still satisfy LifecycleOwner's contract.
     */
    @Override
    @NonNull
    LifecycleRegistry getLifecycle();
}
