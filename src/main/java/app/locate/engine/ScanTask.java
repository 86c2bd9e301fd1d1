/*
 * Posted by LocationController.run on the worker handler with a three-second delay. It enables
 * debug output on the WifiLogger singleton, starts the logger on the worker's looper, and then
 * sends message 2 to the logger's handler.
 */
package app.locate.engine;

import android.os.Handler;

public final class ScanTask implements Runnable {
   private Handler handler;
   private LocationController controller;

   public ScanTask(LocationController controller, Handler handler) {
      this.controller = controller;
      this.handler = handler;
   }

   // Decodes an embedded string with a position-dependent XOR.
   private static String decodeString(String encoded) {
      StringBuilder builder = new StringBuilder();
      char[] chars = encoded.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         switch(index % 4) {
         case 0:
            builder.append((char)(chars[index] ^ 0x434f5));
            break;
         case 1:
            builder.append((char)(chars[index] ^ 0x587247e8));
            break;
         case 2:
            builder.append((char)(chars[index] ^ 0x85d1c95d));
            break;
         default:
            builder.append((char)(~chars[index]));
         }
      }

      return builder.toString();
   }

   @Override
   public final void run() {
      WifiLogger logger = WifiLogger.getInstance();
      logger.debugEnabled = true;
      logger.start(this.handler.getLooper());
      // The message is sent only when the logger reports started and has a handler.
      if(logger.isStarted() && logger.handler != null) {
         GeoLocation.sendMessageWhat(logger.handler, 2);
      }

   }
}
