/*
 * Receives the broadcast that LocationController.run registers and, when the active network is
 * connected, asks the controller's worker handler for message 2001 one second later. Connected
 * events less than a second after the last accepted one are ignored, and nothing is sent when the
 * intent's boolean extra is true or no network is connected.
 */
package app.locate.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChangeReceiver extends BroadcastReceiver {
   private LocationController owner;
   /**
    * Wall-clock time of the last accepted connected event; starting at 0 lets the first one
    * through.
    */
   private long lastEventTime = 0L;

   public NetworkChangeReceiver(LocationController owner) {
      this.owner = owner;
   }

   // Decodes an embedded string with a position-dependent XOR.
   private static String decodeString(String encoded) {
      StringBuilder builder = new StringBuilder();
      char[] chars = encoded.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         switch(index % 4) {
         case 0:
            builder.append((char)(chars[index] ^ 0x3fa0d));
            break;
         case 1:
            builder.append((char)(chars[index] ^ 0x5861e709));
            break;
         case 2:
            builder.append((char)(chars[index] ^ 0x50877db7));
            break;
         default:
            builder.append((char)(~chars[index]));
         }
      }

      return builder.toString();
   }

   @Override
   @SuppressLint({"MissingPermission"})
   public final void onReceive(Context context, Intent intent) {
      if (intent != null) {
         try {
            // When this extra is true the first branch is taken even if a network is connected.
            boolean booleanExtra = intent.getBooleanExtra(decodeString("").intern(), false);
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(decodeString("").intern());
            NetworkInfo networkInfo;
            // A missing ConnectivityManager is treated like having no network.
            if (connectivityManager == null) {
               networkInfo = null;
            } else {
               networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            String prefix = new StringBuilder(decodeString("").intern()).append(LocationController.getConfig(this.owner).getName()).toString();
            StringBuilder builder;
            String suffix;
            if (booleanExtra) {
               builder = new StringBuilder();
               builder.append(prefix);
               suffix = decodeString("").intern();
            } else if (networkInfo != null && networkInfo.isConnected()) {
               new StringBuilder().append(prefix).append(decodeString("").intern());
               long now = System.currentTimeMillis();
               // Example: accepted at 1000 ms, an event at 1500 ms is ignored and one at 2100 ms
               // accepted; sendDelayedStart additionally merges messages arriving within its
               // one-second delay.
               if (now - this.lastEventTime > 1000L) {
                  // After stop() the worker handler is null, and sendMessage then ignores the
                  // request.
                  LocationController.sendDelayedStart(LocationController.getWorkerHandler(this.owner));
                  this.lastEventTime = now;
               }

               return;
            } else {
               builder = new StringBuilder();
               builder.append(prefix);
               suffix = decodeString("").intern();
            }

            builder.append(suffix);
         } catch (Throwable e) {
            ;
         }
      }

   }
}
