/*
 * Declares an unchecked Android runtime exception that only carries a message, alongside a private
 * helper that rebuilds a string one character at a time, with each character's step set by its
 * position.
 */
package androidx.fragment.app;

import android.util.AndroidRuntimeException;

public final class SuperNotCalledException
extends AndroidRuntimeException
{
    public SuperNotCalledException(String msg) {
        super(msg);
    }
    
    // Reverses a per-position XOR/complement mask over the characters.
    private static String decodeSuperNotCalledString(String input)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Index modulo 4 picks the step: the first three positions XOR with a constant and the
            // char cast keeps its low 16 bits, while the fourth takes the complement.
            switch (i % 4) {
                case 0:
                    builder.append((char) (0x5EFEE ^ input.charAt(i)));
                    break;
                case 1:
                    builder.append((char) (0x5A36F2FF ^ input.charAt(i)));
                    break;
                case 2:
                    builder.append((char) (0x3DA35D43 ^ input.charAt(i)));
                    break;
                default:
                    builder.append((char) ~ input.charAt(i));
                    break;
            }
        }
        return builder.toString();
    }
    
    
}
