/*
 * Declares the empty lifecycle marker interface, whose only body is a private static helper that
 * maps each input character through a step chosen by its index and returns the joined result, so
 * an empty input yields an empty string.
 */
package androidx.lifecycle;

/**
 * Marks a class as a LifecycleObserver.
 */
@SuppressWarnings("WeakerAccess")
public interface LifecycleObserver {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeLifecycleObserverString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x52121 ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x59EF2116 ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0xE3532FAB ^ input.charAt(i)));
                    break;
                default:
                    // Complementing is its own inverse, so this position needs no constant.
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
    
}
