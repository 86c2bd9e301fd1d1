/*
 * Runs an external command built from a pid and an option index and collects its output lines into
 * one list. Two StreamDrainer threads read stdout and stderr concurrently so neither pipe fills
 * and stalls the child, while a ProcessKiller thread destroys the process after 3000 ms. The
 * caller waits for exit, joins both drainers and destroys the process in finally. Lines from the
 * two streams interleave in arrival order.
 */
package app.info;

import android.os.Build;

import app.crash.IoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ShellExec {

    /**
     * An index outside 0–5, including negatives, gets a separate fallback option instead of an
     * exception.
     */
    private static String getOption(int index) {
        String[] options = {keep("").intern(), keep("").intern(),
                keep("").intern(), keep("").intern(),
                keep("").intern(), keep("").intern()};
        if (index >= 0 && index < 6) {
            return options[index];
        }
        return keep("").intern();
    }

    public static List<String> runCommand(int pId, int optionIndex) {
        // Copy-on-write because both drainer threads add to it at the same time.
        List<String> results = new CopyOnWriteArrayList<>();
        Process process = null;
        String[] commands = new String[]{
                keep("").intern(),
                keep("").intern(),
                String.valueOf(pId),
                getOption(optionIndex)};
        try {
            process = Runtime.getRuntime().exec(commands);
            StreamDrainer inputStreamThread = new StreamDrainer(process.getInputStream(), results);
            inputStreamThread.start();
            StreamDrainer errorThread = new StreamDrainer(process.getErrorStream(), results);
            errorThread.start();
            ProcessKiller processKiller = new ProcessKiller(process, 3000);
            processKiller.start();
            // Timed waitFor exists only from API 26; below that the call blocks until exit, which
            // the killer thread forces after 3000 ms.
            if (Build.VERSION.SDK_INT >= 26) {
                process.waitFor(3000, TimeUnit.MILLISECONDS);
            } else {
                process.waitFor();
            }
            // Joining makes all collected output visible in results before returning; the drainers
            // end once the child's streams close.
            inputStreamThread.join();
            errorThread.join();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            // Also covers a timed wait that returned while the child still runs and the killer
            // hasn't fired yet.
            if (process != null) {
                process.destroy();
            }
        }
        return results;
    }

    /**
     * Sleeps for the timeout, then destroys the process whether or not it already exited; an
     * interrupt cuts the sleep short and destroys early.
     */
    public static class ProcessKiller extends Thread {

        private Process process;
        private long timeoutMs;


        public ProcessKiller(Process process, long timeoutMs) {
            this.process = process;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }

        /**
         * Per-position transform: XOR with one of three constants for indices 0–2 mod 4, bitwise
         * NOT for index 3 mod 4.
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
                        builder2.append((char) (cs[i] ^ 0x349c2));
                        break;
                    case 1:
                        builder2.append((char) (cs[i] ^ 0x581db0b5));
                        break;
                    case 2:
                        builder2.append((char) (cs[i] ^ 0x1dad626d));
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

    public static class StreamDrainer extends Thread {

        private InputStream stream;
        private List<String> out;


        public StreamDrainer(InputStream stream, List<String> out) {
            this.stream = stream;
            this.out = out;
        }

        @Override
        public void run() {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                String line;
                // Byte budget per stream: each kept line's encoded length is subtracted, and the
                // line that drives it below zero ends reading and is dropped. Example: after 32000
                // bytes, 768 remain; a 900-byte line gives -132 and stops.
                int sumSize = 32 * 1024; // 32K
                while ((line = reader.readLine()) != null) {
                    // Lines with this prefix are skipped before the budget is charged.
                    if (line.startsWith(keep("").intern())) continue;
                    // An unknown encoding throws UnsupportedEncodingException, an IOException,
                    // which ends reading quietly.
                    byte[] line_b = line.getBytes(keep("").intern());
                    sumSize -= line_b.length;
                    if (sumSize < 0) break;
                    out.add(line);
                }
            } catch (IOException ignored) {
            } finally {
                IoUtil.close(reader);
            }
        }

        /**
         * Per-position transform: XOR with one of three constants for indices 0–2 mod 4, bitwise
         * NOT for index 3 mod 4.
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
                        builder2.append((char) (cs[i] ^ 0x2ce16));
                        break;
                    case 1:
                        builder2.append((char) (cs[i] ^ 0x56caa229));
                        break;
                    case 2:
                        builder2.append((char) (cs[i] ^ 0xe098a2a3));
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
                    builder2.append((char) (cs[i] ^ 0x22c94));
                    break;
                case 1:
                    builder2.append((char) (cs[i] ^ 0x5691c161));
                    break;
                case 2:
                    builder2.append((char) (cs[i] ^ 0x10cd062d));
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
