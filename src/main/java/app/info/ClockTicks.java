/*
 * Resolves the kernel clock-tick rate once and caches a per-tick duration derived from it.
 * ClockTickProvider.getTicksPerSecond is the entry point. On first use it calls getDefaultTicks,
 * which asks resolveTicks for the rate with 100 as the fallback, and then stores 1000 divided by
 * that rate in the outer cachedTicks field. resolveTicks keeps its own cache in ticks, so the
 * system is queried only until a rate has been stored. Both caches are plain static fields with no
 * locking.
 */
package app.info;

import android.os.Build;
import android.system.Os;
import android.system.OsConstants;

public class ClockTicks {

    /**
     * -1 marks "not yet computed"; any other value, including 0, is returned as is.
     */
    private static long cachedTicks = -1L;

    public static long getCachedTicks() {
        return cachedTicks;
    }

    /**
     * Returns its argument so a caller can store a value and use it in one expression.
     */
    public static long setCachedTicks(long cached) {
        cachedTicks = cached;
        return cached;
    }

    public static class ClockTickProvider {
        private static long ticks = -1L;

        /**
         * Example: a rate of 100 stores 1000 / 100 = 10. A rate above 1000, such as 1024, stores 0
         * through integer division, and that 0 is kept because only -1 triggers recomputation. The
         * divisor is never 0, since resolveTicks replaces non-positive results with the default of
         * 100.
         */
        public static long getTicksPerSecond() {
            if (getCachedTicks() == -1L) {
                long t = getDefaultTicks();
                // Milliseconds per clock tick
                setCachedTicks(1000L / t);
            }

            return getCachedTicks();
        }

        /**
         * Gets <code>sysconf(SC_CLK_TCK)</code>
         *
         * @param defaultValue default value returned when call failed.
         *
         * @return long
         */
        public static long resolveTicks(long defaultValue) {
            // Only positive values are cached, so this returns early once a valid rate has been
            // stored.
            if (ticks > 0) return ticks;
            long value;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                value = Os.sysconf(OsConstants._SC_CLK_TCK);
            } else if (Build.VERSION.SDK_INT >= 14) {
                // On API 14 to 20 the value is fetched through reflection instead of
                // android.system.Os.
                value = readSysconf(decodeReflectString("").intern(), defaultValue);
            } else {
                value = defaultValue;
            }

            // A result of zero or below, such as a failed sysconf, falls back to defaultValue, and
            // that fallback is cached too.
            ticks = value > 0 ? value : defaultValue;
            return value > 0 ? value : defaultValue;
        }

        /**
         * Reads an int constant named constantName from one reflected class, takes a static
         * instance from a field of a second class, and invokes a one-int-parameter method of a
         * third class on it, casting the result to Long. Any Throwable inside the try, including
         * unboxing a null result, is printed and turns into defaultValue.
         */
        private static long readSysconf(String constantName, long defaultValue) {
            try {
                int constantValue = Class.forName(decodeReflectString("").intern())
                        .getField(constantName).getInt(null);
                Class<?> cls2 = Class.forName(decodeReflectString("").intern());
                Class<?> cls3 = Class.forName(decodeReflectString("").intern());
                Object instance = cls2.getField(decodeReflectString("").intern()).get(null);
                return (Long) cls3.getMethod(decodeReflectString("").intern(), int.class)
                        .invoke(instance, constantValue);
            } catch (Throwable e) {
                e.printStackTrace();
                return defaultValue;
            }
        }

        public static long getDefaultTicks() {
            return resolveTicks(100);
        }

    }

    /**
     * Decodes by position: characters at indexes 0, 1 and 2 modulo 4 are XORed with fixed keys,
     * and the character at index 3 is bitwise-complemented. The char cast keeps only the low 16
     * bits of each key.
     */
    private static String decodeTickString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0002d8d3;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x56cbf488;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0xe2341d41;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }

    private static String decodeReflectString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        int c;
        int k;

        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    k = 0x0003e741;
                    sb.append((char) (c ^ k));
                    break;
                case 1:
                    k = 0x58561caf;
                    sb.append((char) (c ^ k));
                    break;
                case 2:
                    k = 0x4300219f;
                    sb.append((char) (c ^ k));
                    break;
                default:
                    sb.append((char) ~c);
                    break;
            }
        }

        return sb.toString();
    }

}
