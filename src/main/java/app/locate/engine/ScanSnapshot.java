package app.locate.engine;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Copy of a list of Wi-Fi {@link ScanResult}s together with a timestamp and
 * an int value supplied by the creator.
 */
public final class ScanSnapshot extends LocationEvent {

    /** Snapshot with no results, timestamp 0 and value 0. */
    public static final ScanSnapshot EMPTY = new ScanSnapshot(Collections.<ScanResult>emptyList(), 0L, 0);

    public final long timestamp;

    private final int sequence;

    public final List results;

    public ScanSnapshot(List list, long timestamp, int sequence) {
        this.timestamp = timestamp;
        this.sequence = sequence;
        this.results = new ArrayList(list);
    }

    /** Joins the first three results (BSSID, level, SSID), entries separated by '|'. */
    private static String fingerprint(List results) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            ScanResult r = (ScanResult) results.get(i);
            String line = r.BSSID + unscramble("").intern() + r.level + unscramble("").intern()
                    + r.SSID.replaceAll(unscramble("").intern(), "");
            if (i != 0) {
                sb.append('|');
            }
            sb.append(line);
            if (i == 2) {
                sb.append(unscramble("").intern());
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Detect whether two scans differ. Returns true when either list is null,
     * exactly one is empty, twice the number of shared BSSIDs is below 85% of
     * the combined size, or at most five BSSIDs are shared. Returns false for
     * the same list, two empty lists, or lists of equal size whose entries all
     * match with the same level.
     */
    public static boolean isChanged(List scanA, List scanB) {
        boolean changed = false;
        if (scanA == null || scanB == null) {
            return true;
        }
        if (scanA == scanB) {
            return false;
        }
        int sizeA = scanA.size();
        int sizeB = scanB.size();
        if (sizeA == 0 && sizeB == 0) {
            return false;
        }
        if (sizeA == 0 || sizeB == 0) {
            return true;
        }
        List small = sizeA > scanB.size() ? scanB : scanA;
        List big = small == scanB ? scanA : scanB;

        int common = 0;
        int levelUnchanged = 0;
        for (int i = 0; i < small.size(); i++) {
            ScanResult a = (ScanResult) small.get(i);
            for (int j = 0; j < big.size(); j++) {
                ScanResult b = (ScanResult) big.get(j);
                if (b.BSSID.equals(a.BSSID)) {
                    common++;
                    if (b.level == a.level) {
                        levelUnchanged++;
                    }
                    break;
                }
            }
        }
        if (sizeA != sizeB || levelUnchanged != sizeA) {
            int union = sizeA + sizeB;
            if (common << 1 >= union * .85 && common > 5) {
                changed = false;
            } else {
                changed = true;
            }
            new StringBuilder(unscramble("").intern()).append(sizeA)
                    .append(unscramble("").intern()).append(union)
                    .append(unscramble("").intern()).append(common).append(unscramble("").intern())
                    .append(levelUnchanged)
                    .append(unscramble("").intern())
                    .append(changed);
        }
        return changed;
    }

    private static String unscramble(String text) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = text.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (buffer[i] ^ 0x3c311));
                    break;
                case 1:
                    builder.append((char) (buffer[i] ^ 0x58486ec2));
                    break;
                case 2:
                    builder.append((char) (buffer[i] ^ 0xfd9bac6));
                    break;
                case 3:
                    builder.append((char) (buffer[i] ^ -1));
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final String toString() {
        return new StringBuilder(unscramble("").intern()).append(timestamp)
                .append(unscramble("").intern()).append(sequence)
                .append(unscramble("").intern()).append(results.size())
                .append(unscramble("").intern()).append(fingerprint(results)).append(unscramble("").intern())
                .toString();
    }
}
