package com.bytedance.sdk.openadsdk.preload.geckox.adapter;

import com.bytedance.sdk.openadsdk.preload.serialization.CellProvider;
import com.bytedance.sdk.openadsdk.preload.serialization.CellProviderBuilder;

public class AdapterRegistry {
  private static AdapterRegistry INSTANCE = new AdapterRegistry();
  private CellProvider adapters;

  public static AdapterRegistry getInstance() {
    return INSTANCE;
  }

  private AdapterRegistry() {
    adapters = createAdapters();
  }

  private static CellProvider createAdapters() {
    CellProviderBuilder builder = new CellProviderBuilder();
    builder.registerAdapter(Boolean.class, new BooleanAdapter());
    builder.registerAdapter(boolean.class, new BooleanAdapter());
    return builder.build();
  }

  public CellProvider getAdapters() {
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
