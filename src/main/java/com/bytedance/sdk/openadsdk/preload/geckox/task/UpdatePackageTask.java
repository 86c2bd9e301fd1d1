/*
 * A pipeline Provider typed to UpdatePackage; it overrides nothing, so how the package is supplied
 * is decided by Provider.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.Provider;

public class UpdatePackageTask extends Provider<UpdatePackage> {
  private static String decodeString(String encryptedData) {
    int K1 = 0x4fb80;
    int K2 = 0x59e11824;
    int K3 = 0xb005f704;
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
