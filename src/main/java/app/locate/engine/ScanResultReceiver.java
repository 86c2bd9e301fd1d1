/*
 * Turns Wi-Fi scan broadcasts into a deduplicated, sorted list of access points for WifiScanner.
 * For the first recognised action it first refreshes the scanner's Wi-Fi state. For that action
 * and a second one, it reads the current results, drops unusable or repeated BSSIDs, sorts with
 * the scanner as comparator, and passes the list on. An empty or null result set is reported as
 * ScanSnapshot.EMPTY, and exceptions never leave onReceive.
 */
package app.locate.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ScanResultReceiver extends BroadcastReceiver {
    /**
     * The scanner plays three roles here: it is the comparator for sorting, it supplies the
     * engine's WifiManager, and it receives the results.
     */
    private WifiScanner logger;

    public ScanResultReceiver(WifiScanner logger) {
        this.logger = logger;
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x16783));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x33ab0d9));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x97210586));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String primaryAction = unscramble("").intern();

        try {
            if (intent != null) {
                String action = intent.getAction();

                if (primaryAction.equals(action)) {
                    WifiScanner.refreshWifiState(logger);
                }

                if (primaryAction.equals(action) || unscramble("").intern().equals(action)) {
                    List<ScanResult> wifiResults = WifiScanner.fetchScanResults(logger.engine.wifiManager);

                    if (wifiResults != null && wifiResults.size() > 0) {
                        // Filtering removes elements, so it works on a copy instead of the list
                        // the scanner returned.
                        List<ScanResult> filteredResults = new ArrayList<>(wifiResults);
                        filterScanResults(filteredResults);

                        // If every result is filtered out, nothing is dispatched, not even EMPTY,
                        // unlike the null or empty case below.
                        if (filteredResults.size() > 0) {
                            Collections.sort(filteredResults, logger);
                            WifiScanner.fetchNewResult(logger, filteredResults);
                        }
                    } else {
                        logger.dispatchSnapshot(ScanSnapshot.EMPTY);
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps the first occurrence of each BSSID in list order and removes null BSSIDs, three fixed
     * values and later repeats; for example A, B, A, null becomes A, B.
     */
    private static void filterScanResults(List<ScanResult> results) {
        HashSet<String> seenBssids = new HashSet<>();
        Iterator<ScanResult> iterator = results.iterator();

        while (iterator.hasNext()) {
            ScanResult result = iterator.next();
            String bssid = result.BSSID;

            if (bssid == null ||
                    bssid.equals(unscramble("").intern()) ||
                    bssid.equals(unscramble("").intern()) ||
                    bssid.equals(unscramble("").intern()) ||
                    seenBssids.contains(bssid)) {
                iterator.remove();
            } else {
                seenBssids.add(bssid);
            }
        }
    }
}
