/*
 * Holds settings for log-based reports: a tag, a 512 length limit, version 1, debug off, and the
 * process and shell option used by the log command. Only getters are shown, so every returned
 * value except the pid stays at its initializer.
 */
package app.info;

import app.util2.XorStringDecoder;

public class ReportConfig {

    private boolean enabled = true;
    private String tag = keep("").intern();
    private int maxLength = 512;
    private int version = 1;
    private boolean sampled = false;
    private boolean debug = false;
    private int commandOption = 0;

    public String getTag() {
        return tag;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDebug() {
        return debug;
    }

    // Process whose log lines go into a report.
    public int getCommandArgument() {
        return android.os.Process.myPid();
    }

    // Index of ShellExec's option for the log command.
    public int getCommandOption() {
        return commandOption;
    }

    /**
     * Per-position transform: XOR with one of three constants for indices 0–2 mod 4, bitwise NOT
     * for index 3 mod 4.
     */
    private static String keep(String src) {
        StringBuilder builder2 = new StringBuilder();
        char[] cs = src.toCharArray();
        int i = 0;
        while (true) {
            if (i >= cs.length) break;
            int flag = i % 4;
            switch (flag) {
                case 0:
                    builder2.append((char) (cs[i] ^ 0x27145));
                    break;
                case 1:
                    builder2.append((char) (cs[i] ^ 0x56acf868));
                    break;
                case 2:
                    builder2.append((char) (cs[i] ^ 0x77155bdf));
                    break;
                default:
                    builder2.append((char) ~cs[i]);
                    break;
            }
            i++;
        }
        return builder2.toString();
    }

    private static XorStringDecoder logger;
}
