/*
 * Keeps the latest battery percentage from a broadcast receiver registered in the constructor. The
 * receiver matches one action, reads a level extra and a scale extra, and stores level as a
 * percentage of scale in batteryLevel. getBatteryLevel returns that field, which stays 0 until a
 * matching broadcast arrives.
 */
package com.bytedance.tea.crash.storage.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryLevelMonitor {
    private int batteryLevel;

    public BatteryLevelMonitor(Context context) {
        // Any Throwable from registration is swallowed, leaving batteryLevel at 0 for the
        // monitor's life.
        try {
            this.registerReceiver(context);
        } catch (Throwable ignored) {
            // Monitor should not crash.
        }
    }

    private void registerReceiver(Context context) {
        context.registerReceiver(new BatteryLevelMonitor.BatteryReceiver(), new IntentFilter(decodeString("").intern()));
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * XORs each character with one of four values chosen by its index modulo 4.
     */
    private static String decodeString(String string) {
        StringBuilder sb = new StringBuilder();
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4){
                case 0:{
                    sb.append(((char)(chars[i] ^ (char) 0x46148)));
                    break;
                }
                case 1:{
                    sb.append(((char)(chars[i] ^ (char) 0x58812e63)));
                    break;
                }
                case 2:{
                    sb.append(((char)(chars[i] ^ (char) 0xba9a65c1)));
                    break;
                }
                default:{
                    sb.append(((char)(chars[i] ^ 0xFFFF)));
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * An inner class, so onReceive writes the enclosing monitor's batteryLevel field.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts with any other action leave the stored level unchanged.
            if (decodeString("").intern().equals(action)) {
                final int level = intent.getIntExtra(decodeString("").intern(), 0);
                final int scale = intent.getIntExtra(decodeString("").intern(), 100);
                // Computed in float, then truncated: level 37 of scale 50 gives 74, and level 1 of
                // scale 3 gives 33.33, stored as 33. A missing level counts as 0 and a missing
                // scale as 100.
                batteryLevel = (int) (level * 100.0f / scale);
            }
        }

        /**
         * Uses its own four XOR values, picked by each character's index modulo 4.
         */
        private static String decodeString(String string) {
            StringBuilder sb = new StringBuilder();
            final char[] chars = string.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4){
                    case 0:{
                        sb.append(((char)(chars[i] ^ (char) 0x4117d)));
                        break;
                    }
                    case 1:{
                        sb.append(((char)(chars[i] ^ (char) 0x5864a143)));
                        break;
                    }
                    case 2:{
                        sb.append(((char)(chars[i] ^ (char) 0x52a2b8b3)));
                        break;
                    }
                    default:{
                        sb.append(((char)(chars[i] ^ 0xFFFF)));
                        break;
                    }
                }
            }
            return sb.toString();
        }
    }
}
