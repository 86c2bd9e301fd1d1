/*
 * A pipeline step that takes a list of relative paths as input, resolves each under dir/name, and
 * passes the next step a list of (path, size) pairs in input order. The root directory and name
 * come from setArguments, which must be called before run.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.SizeUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSizeTask extends PipelineStep {
  private File dir;
  private String name;

  @Override
  public void setArguments(Object... args) {
    super.setArguments(args);
    dir = (File) args[0];
    name = (String) args[1];
  }

  @Override
  public Object run(Pipeline pipeline, Object input) throws Throwable {
    // The cast is unchecked: a List holding non-String elements gets past this line and fails only
    // when the loop reads an element as a String.
    @SuppressWarnings("unchecked") List<String> files = (List<String>) input;
    return computeSizes(pipeline, files);
  }

  public Object computeSizes(Pipeline<List<Pair<String, Long>>> pipeline, List<String> paths)
      throws Exception {
    GeckoLogger.debug(decodeString("").intern(), decodeString("").intern(), paths);
    File nameDir = new File(dir, name);
    List<Pair<String, Long>> result = new ArrayList<Pair<String, Long>>();
    // A null input list fails here with NullPointerException; an empty one forwards an empty list.
    for (String path : paths) {
      Long len = SizeUtils.getSize(new File(nameDir, path));
      // A null size is stored as 0, so the output has exactly one pair per input path, duplicates
      // included: input [a, a] gives two pairs for a.
      result.add(new Pair<String, Long>(path, len != null ? len : 0L));
    }
    return pipeline.proceed(result);
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x3fbf5;
    int K2 = 0x5862486d;
    int K3 = 0x50a5ef32;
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
