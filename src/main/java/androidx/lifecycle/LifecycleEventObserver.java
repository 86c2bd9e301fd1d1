package androidx.lifecycle;

import androidx.annotation.NonNull;

/**
 * A simple class that can receive any type of lifecycle event.
 */
@SuppressWarnings("WeakerAccess")
public interface LifecycleEventObserver extends LifecycleObserver {

    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeLifecycleEventObserverString(String input)
    {
        StringBuilder builder = new StringBuilder();
        // Each position picks its mask by i % 4, so the pattern restarts at indexes 0, 4, 8.
        for (int i = 0; i < input.length(); ++i) {
            switch (i % 4) {
                case 0:
                    // Constant bits above the low 16 are dropped by the char cast.
                    builder.append((char) (0x464E5 ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x58815084 ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0xBA9E2379 ^ input.charAt(i)));
                    break;
                default:
                    // Complement inverts all 16 bits: for example 0x0041 becomes 0xFFBE.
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
    void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event);
}
