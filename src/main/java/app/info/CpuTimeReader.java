/*
 * Reads a process's stat fields through ProcUtil and combines fields 11 and 12, each multiplied by
 * the clock-tick rate, into one total.
 */
package app.info;

import app.crash.ProcUtil;

public class CpuTimeReader {
    public static long readTicks(int pid) {
        String[] stats =
                ProcUtil.readStatFields(keep("").intern() + pid + keep("").intern());
        // -1 means the fields couldn't be read; a non-numeric or missing field instead throws.
        // Example: fields 150 and 50 with a rate of 100 give 15000 + 5000 = 20000.
        if (stats == null) return -1;
        return Long.parseLong(stats[11]) * ClockTicks.ClockTickProvider.getTicksPerSecond() +
                Long.parseLong(stats[12]) * ClockTicks.ClockTickProvider.getTicksPerSecond();
    }

    private static String keep(String src) {
        StringBuilder builder2 = new StringBuilder();
        char[] cs = src.toCharArray();
        int i = 0;
        while (true) {
            if (i >= cs.length) break;
            int flag = i % 4;
            switch (flag) {
                case 0:
                    builder2.append((char) (cs[i] ^ 0x5247a));
                    break;
                case 1:
                    builder2.append((char) (cs[i] ^ 0x59ef9120));
                    break;
                case 2:
                    builder2.append((char) (cs[i] ^ 0xe37cf665));
                    break;
                default:
                    builder2.append((char) ~cs[i]);
                    break;
            }
            i++;
        }
        return builder2.toString();
    }
}
