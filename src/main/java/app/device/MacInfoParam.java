/*
 * Adds a MAC address to a JSON config as an IdLoader step, reading it from the sensitive info
 * provider of AppLog's init config. parseConfig writes the key only when a non-empty MAC is
 * available.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.embedapplog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MacInfoParam extends IdLoader {
   private final Context context;
   private final AppConfigStore provider;

   public MacInfoParam(Context context, AppConfigStore provider) {
      super(true, false);
      this.context = context;
      this.provider = provider;
   }

   @Override
   public boolean parseConfig(JSONObject config) throws JSONException {
      String mac;
      // Without an init config the MAC is treated as empty and the config is left unchanged.
      if (AppLog.getInitConfig() != null) {
         mac = AppLog.getInitConfig().getSensitiveInfoProvider().getMac();
      } else {
         mac = "";
      }

      if (!TextUtils.isEmpty(mac)) {
         config.put(decodeString("").intern(), mac);
      }

      return true;
   }

   /**
    * Same position-modulo-4 transform as the other decode helpers, with its own XOR constants.
    */
   private static String decodeString(String parstString) {
      StringBuilder decodedString = new StringBuilder();
      char[] chars = parstString.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         switch(i % 4) {
         case 0:
            decodedString.append((char)(chars[i] ^ 0x41e32));
            break;
         case 1:
            decodedString.append((char)(chars[i] ^ 0x58660680));
            break;
         case 2:
            decodedString.append((char)(chars[i] ^ 0x7829a008));
            break;
         default:
            decodedString.append((char)(~chars[i]));
         }
      }

      return decodedString.toString();
   }
}
