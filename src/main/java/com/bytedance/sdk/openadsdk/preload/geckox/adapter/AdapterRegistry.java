/*
 * Holds one process-wide Gson instance whose boolean handling goes through BooleanAdapter. Callers
 * reach it through getInstance().getAdapters().
 */
package com.bytedance.sdk.openadsdk.preload.geckox.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AdapterRegistry {
  /**
   * Created when the class is initialised, so getInstance never returns null and needs no locking.
   */
  private static AdapterRegistry INSTANCE = new AdapterRegistry();
  private Gson adapters;

  public static AdapterRegistry getInstance() {
    return INSTANCE;
  }

  private AdapterRegistry() {
    adapters = createAdapters();
  }

  private static Gson createAdapters() {
    GsonBuilder builder = new GsonBuilder();
    // Gson looks adapters up by exact type, so both the boxed and the primitive registration are
    // needed for fields of either type to get BooleanAdapter's reading of numbers.
    builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
    builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
    return builder.create();
  }

  public Gson getAdapters() {
    return adapters;
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x5eea8;
    int K2 = 0x5a369603;
    int K3 = 0x3d7bd863;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < encryptedData.toCharArray().length; i++) {
      switch (i % 4) {
        case 0:
          result.append((char) (encryptedData.toCharArray()[i] ^ K1));
          break;
        case 1:
          result.append((char) (encryptedData.toCharArray()[i] ^ K2));
          break;
        case 2:
          result.append((char) (encryptedData.toCharArray()[i] ^ K3));
          break;
        default:
          result.append((char) (~encryptedData.toCharArray()[i]));
      }
    }
    return result.toString();
  }
}
