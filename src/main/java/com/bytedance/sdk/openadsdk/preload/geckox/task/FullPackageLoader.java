/*
 * A retrying pipeline step that walks the full package's URL list for an UpdatePackage input,
 * giving the next URL, paired with the package, as its result. Each getResult call uses up one
 * URL, and shouldRetry allows another attempt only while URLs remain and the failure is retryable
 * or recoverable.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.exception.RecoverableException;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.RetryableException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.RetryingStep;

public class FullPackageLoader extends RetryingStep {
  /**
   * Index of the next URL to hand out; it only grows, so one instance tries each URL at most once,
   * in list order.
   */
  private int urlIndex = 0;

  public Pair<Uri, UpdatePackage> nextFullPackageUri() {
    UpdatePackage updatePackage = (UpdatePackage) getInput();
    // Running past the end of the list throws IndexOutOfBoundsException: with two URLs, the third
    // call fails.
    return new Pair<Uri, UpdatePackage>(
              Uri.parse(updatePackage.getFullPackage().getUrlList().get(urlIndex++)), updatePackage);
  }

  @Override
  public Object getResult() {
    return nextFullPackageUri();
  }

  @Override
  public boolean shouldRetry(Throwable error) {
    GeckoLogger.error(decodeString("").intern(), decodeString("").intern(), error);
    // urlIndex counts URLs already handed out; with three URLs a retry is allowed while fewer than
    // three have been used.
    return urlIndex < ((UpdatePackage) getInput()).getFullPackage().getUrlList().size()
            && (error instanceof RetryableException || error instanceof RecoverableException);
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x40b2b;
    int K2 = 0x58641622;
    int K3 = 0x52761594;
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
