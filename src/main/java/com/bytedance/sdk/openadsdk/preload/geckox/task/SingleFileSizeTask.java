/*
 * A pass-through pipeline step: it takes a (name, size) pair, logs it at debug level and forwards
 * the same pair unchanged, returning whatever the rest of the pipeline returns.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

public class SingleFileSizeTask extends PipelineStep {
  public Object logAndProceed(Pipeline<Pair<String, Long>> pipeline, Pair<String, Long> input) throws Throwable {
    GeckoLogger.debug(decodeString("").intern(), decodeString("").intern(), input);

    // The pair is not copied or checked, so a null size or a null input reaches the next step as
    // it is.
    return pipeline.proceed(input);
  }

  @Override
  public Object run(Pipeline pipeline, Object input) throws Throwable {
    // The cast is unchecked: a Pair with other element types gets through and fails only where an
    // element is used as String or Long, while a non-Pair input fails here with
    // ClassCastException.
    @SuppressWarnings("unchecked") Pair<String, Long> fileInfo = (Pair<String, Long>) input;
    return logAndProceed(pipeline, fileInfo);
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x4c991;
    int K2 = 0x59d1ab43;
    int K3 = 0x7b1130f7;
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
