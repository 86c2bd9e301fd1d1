/*
 * Provides three Debug.MemoryInfo totals (private clean, shared clean and swappable PSS) through
 * one shared strategy object that is chosen when the class is initialized. On API 19 and newer,
 * where the getTotal* methods exist, the static block stores a KitKatMemoryStats in impl; on older
 * systems it stores a DefaultMemoryStats. The static getters only forward to impl, so callers
 * never branch on the SDK themselves. On older devices every getter returns -1 instead of a value.
 */
package app.crash;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class MemoryStats {

    /**
     * Set by the static block below before any static getter can run. It is public and not final,
     * so code that reassigns it changes what every getter returns.
     */
    public static DefaultMemoryStats impl;

    /**
     * Fallback for devices below API 19. Each getter ignores its argument and returns -1 as a
     * not-available marker, which callers must handle; SystemInfoUtils turns a negative swappable
     * PSS into 0 bytes.
     */
    public static class DefaultMemoryStats {
        /**
         * Private, so instances come only from the enclosing class's static block.
         */
        private DefaultMemoryStats() {
        }

        // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
        private static String xorDecode(String input) {
            StringBuilder sb = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x3ce59));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x5849c7fd));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0x117ff0c0));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }

        public int getPrivateClean(Debug.MemoryInfo mi) {
            return -1;
        }

        public int getSharedClean(Debug.MemoryInfo mi) {
            return -1;
        }

        public int getSwappablePss(Debug.MemoryInfo mi) {
            return -1;
        }
    }

    /**
     * The annotation only quiets lint about the API 19 calls. The real guard is the SDK_INT check
     * in the static block, which keeps this class from being instantiated on older systems.
     */
    @TargetApi(19)
    public static class KitKatMemoryStats extends DefaultMemoryStats {
        private KitKatMemoryStats() {
            super();
        }

        @Override
        public int getPrivateClean(Debug.MemoryInfo mi) {
            // The result is in kilobytes, like the other Debug.MemoryInfo fields.
            return mi.getTotalPrivateClean();
        }

        @Override
        public int getSharedClean(Debug.MemoryInfo mi) {
            return mi.getTotalSharedClean();
        }

        @Override
        public int getSwappablePss(Debug.MemoryInfo mi) {
            return mi.getTotalSwappablePss();
        }

        // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
        private static String xorDecode(String input) {
            StringBuilder sb = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x3d6bd));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x585440e0));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0x1d5873b0));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }

    static {
        // Chosen once per process. KITKAT is API 19, which matches the @TargetApi on the subclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatMemoryStats();
        } else {
            impl = new DefaultMemoryStats();
        }
    }

    /**
     * mi must already be filled, for example by Debug.getMemoryInfo, because the KitKat path only
     * reads totals from it.
     */
    public static int getPrivateClean(Debug.MemoryInfo mi) {
        return impl.getPrivateClean(mi);
    }

    public static int getSharedClean(Debug.MemoryInfo mi) {
        return impl.getSharedClean(mi);
    }

    public static int getSwappablePss(Debug.MemoryInfo mi) {
        return impl.getSwappablePss(mi);
    }

    // Each character is XOR-ed with a key picked by its position modulo 4; every fourth one is bit-inverted.
    private static String xorDecode(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x32a32));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x581080fa));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xeaa8fbc8));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }


}
