package androidx.lifecycle;

import androidx.annotation.RestrictTo;

/**
 * A simple callback that can receive from {@link LifecycleOwner}.
 * @deprecated Implement {@link LifecycleEventObserver} instead.
 */
@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface GenericLifecycleObserver extends LifecycleEventObserver {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeGenericLifecycleObserverString(String input)
    {
        StringBuilder builder = new StringBuilder();
        // One output char per input char; null input throws here.
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x1956A ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5659E301 ^ input.charAt(i)));
                    break;
                case 2:
                    // Only the low 16 bits of this constant matter after the cast to char.
                    builder.append((char) (0xECCF8C3F ^ input.charAt(i)));
                    break;
                default:
                    // Every fourth character, starting at index 3, is bitwise complemented
                    // instead.
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
    
}
