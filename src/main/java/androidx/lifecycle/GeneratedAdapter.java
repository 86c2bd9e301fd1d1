package androidx.lifecycle;

import androidx.annotation.RestrictTo;

/**
 * An adapter interface that invokes the lifecycle methods of an observer.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface GeneratedAdapter {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeGeneratedAdapterString(String input)
    {
        StringBuilder builder = new StringBuilder();
        // Null input throws NullPointerException; empty input returns an empty string.
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    // The cast to char keeps the low 16 bits, so higher constant bits have no
                    // effect.
                    builder.append((char) (0x3EE1C ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5856FADF ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x43534D89 ^ input.charAt(i)));
                    break;
                default:
                    // Complement of a char c yields 0xFFFF minus c after the cast.
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
        
    /**
     * Called when a state transition event happens.
     *
     * @param source The source of the event
     * @param event The event
     */
    void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger);
}
