/*
 * Hands out a list of hosts one at a time over a bounded number of rounds, ordering them so that
 * hosts not reported as failed or slow are tried first. Reports go through each returned candidate
 * into two static sets shared by every rotator. Only the list constructor reads those sets, so a
 * report affects only rotators built afterwards. Callers loop on hasNext and next, and next throws
 * once every round is used.
 */
package com.bytedance.sdk.openadsdk.proxy;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class HostRotator {

    /**
     * This is a non-static inner class, so each candidate belongs to the rotator that created it,
     * but its mark methods write to the static sets shared by all rotators.
     */
    public class HostCandidate {

        /**
         * The position assigned by next each time this candidate is handed out.
         */
        public int order;
        public final String host;

        public HostCandidate(String host) {
            this.host = host;
        }

        public void markFailed() {
            HostRotator.getFailedHosts().add(host);
        }

        public void markSlow() {
            HostRotator.getSlowHosts().add(host);
        }

        @Override
        public String toString() {
            return host;
        }

        private static String xorDecode(String message) {
            StringBuilder sb = new StringBuilder();
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x489b0));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x588f51bc));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xedeac517));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Host names, not candidates, are stored, so a report about one candidate affects every later
     * rotator given the same host string.
     */
    private static final Set<String> failedHosts = new HashSet<>();

    private static final Set<String> slowHosts = new HashSet<>();

    private final ArrayList<HostCandidate> entries;
    private int index = -1;
    private int round;

    private final int size;

    private final int maxRounds;


    /**
     * Returns the live static set itself, as a raw type, so additions through the result are seen
     * by every later constructor call.
     */
    public static Set getFailedHosts() {
        return failedHosts;
    }

    public static Set getSlowHosts() {
        return slowHosts;
    }

    public HostRotator(@NonNull List<String> hosts) {
        int limit = hosts.size();
        // An empty list has nothing to rotate through and is rejected before any fields are set.
        if (limit == 0) {
            throw new IllegalArgumentException(xorDecode("").intern());
        }
        this.size = limit;
        entries = new ArrayList<>(limit);

        ArrayList<HostCandidate> slowList = null;
        ArrayList<HostCandidate> failedList = null;

        // Healthy hosts first, then slow ones, failed ones last
        for (String host : hosts) {
            HostCandidate candidate = new HostCandidate(host);
            // Failed is checked first, so a host in both sets sorts with the failed ones.
            // Duplicate names in the input are kept as separate candidates.
            if (failedHosts.contains(host)) {
                if (failedList == null) {
                    failedList = new ArrayList<>();
                }
                failedList.add(candidate);
            } else if (slowHosts.contains(host)) {
                if (slowList == null) {
                    slowList = new ArrayList<>();
                }
                slowList.add(candidate);
            } else {
                entries.add(candidate);
            }
        }

        if (slowList != null) {
            entries.addAll(slowList);
        }
        if (failedList != null) {
            entries.addAll(failedList);
        }

        // A positive configured value overrides the default. Otherwise a single host gets two
        // rounds and two or more hosts get one, so a lone host is still tried twice.
        Integer maxRounds = SdkConfig.maxRounds;
        if (maxRounds != null && maxRounds > 0) {
            this.maxRounds = maxRounds;
        } else {
            this.maxRounds = size >= 2 ? 1 : 2;
        }
    }

    /**
     * This constructor ignores the failed and slow sets and allows exactly one attempt.
     */
    public HostRotator(@NonNull String host) {
        entries = new ArrayList<>(1);
        entries.add(new HostCandidate(host));
        this.size = 1;
        this.maxRounds = 1;
    }

    public boolean hasNext() {
        return round < maxRounds;
    }

    /**
     * Throws NoSuchElementException once round reaches maxRounds, so call hasNext first.
     */
    public HostCandidate next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        int i = index + 1;

        // Reaching the last entry wraps index back to -1 and advances round. With three hosts the
        // calls return entries 0, 1 and 2, and the third call ends round 0. With one host every
        // call ends a round.
        if (i >= size - 1) {
            index = -1;
            round++;
        } else {
            index = i;
        }
        HostCandidate candidate = entries.get(i);
        candidate.order = round * size + index;
        return candidate;
    }

    /**
     * Same position-modulo-4 char mapping as in the inner class, with its own constants.
     */
    private static String xorDecode(String message) {
        StringBuilder sb = new StringBuilder();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x48799));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x588eefab));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xedcc4c5f));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
