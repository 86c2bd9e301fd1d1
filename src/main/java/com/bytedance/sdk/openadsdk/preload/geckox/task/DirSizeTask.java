/*
 * A pipeline step that, for each configured name, lists the entries under dir/name, measures each
 * subdirectory with SizeUtils.getSize, and passes the next step a map from name to (subdirectory
 * name, size) pairs. setArguments must run first, since it supplies the root directory and names;
 * the pipeline input is only used as a channel string for logging.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.SizeUtils;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipeline;
import com.bytedance.sdk.openadsdk.preload.pipeline.PipelineStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirSizeTask extends PipelineStep {
  private File dir;
  private List<String> names;

  @Override
  public void setArguments(Object... args) {
    super.setArguments(args);
    // args[0] must be a File and args[1] a List of Strings; a wrong type fails here with
    // ClassCastException.
    dir = (File) args[0];
    names = (List<String>) args[1];
  }

  @Override
  public Object run(Pipeline pipeline, Object input) throws Throwable {
    String channel = (String) input;
    return computeDirSizes(pipeline, channel);
  }

  public Object computeDirSizes(
      Pipeline<Map<String, List<Pair<String, Long>>>> pipeline, String channel) throws Exception {
    GeckoLogger.debug(decodeString("").intern(), decodeString("").intern(), channel);
    Map<String, List<Pair<String, Long>>> nameDirs =
        new HashMap<String, List<Pair<String, Long>>>();
    for (String name : names) {
      File nameDir = new File(dir, name);
      // list() returns null when nameDir is missing or not a directory; such a name still gets an
      // entry, with an empty list.
      String[] dirs = nameDir.list();
      List<Pair<String, Long>> dirSizes = new ArrayList<Pair<String, Long>>();
      if (dirs != null && dirs.length > 0) {
        for (String dirName : dirs) {
          File subDir = new File(nameDir, dirName);
          if (!subDir.isDirectory()) {
            continue;
          }
          Long size = SizeUtils.getSize(subDir);
          // Subdirectories whose size comes back null are left out instead of being recorded as
          // zero.
          if (size != null) {
            dirSizes.add(new Pair<String, Long>(dirName, size));
          }
        }
      }
      // A name that appears twice in names is measured twice but keeps a single map entry.
      nameDirs.put(name, dirSizes);
    }
    return pipeline.proceed(nameDirs);
  }
  private static String decodeString(String encryptedData) {
    int K1 = 0x4ed63;
    int K2 = 0x59df558a;
    int K3 = 0xae36d7fc;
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
