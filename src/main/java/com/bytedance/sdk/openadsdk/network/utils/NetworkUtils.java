/*
 * Static helpers for serving HTTP data either from a live response or from a cache record. A
 * typical path runs validateResponse, which relies on getContentLength, then loadOrCreateCache to
 * find or store a CacheEntry. It then calls buildRequestString or buildCacheResponseString to
 * write header text from the live response or from that entry. On the live path, extractHeaders
 * edits the list it is given. Other helpers close resources quietly, format ranges, parse ints,
 * count CPUs and move tasks between the main thread and a thread pool. The only shared state is a
 * charset and a main-thread Handler, both fixed at class load, and every text constant comes from
 * decode.
 */
package com.bytedance.sdk.openadsdk.network.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.executor.ThreadPool;
import com.bytedance.sdk.openadsdk.proxy.ProxyConfig.ConfigEntry;
import com.bytedance.sdk.openadsdk.proxy.SdkConfig;
import com.bytedance.sdk.openadsdk.cache3.CacheEntry;
import com.bytedance.sdk.openadsdk.cache3.CacheManager;
import com.bytedance.sdk.openadsdk.proxy.http.ConnectionInfo;
import com.bytedance.sdk.openadsdk.proxy.http.HttpResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** 网络工具箱 */
public final class NetworkUtils {
  
  /**
   * Resolved once when the class loads, from a name produced by decode.
   */
  public static final Charset charset = Charset.forName(decode("").intern());
  
  /**
   * Bound to the main looper at class load, so runOnMainThread can post to the main thread from
   * any thread.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  /**
   * Pushes the file's written data to the storage device through its descriptor before closing it;
   * null is ignored and every Throwable is swallowed.
   */
  public static void syncAndClose(RandomAccessFile file) {
    try {
      if (file != null) {
        file.getFD().sync();
        file.close();
      }
    } catch (Throwable e) {
    }
  }
  
  /**
   * True only when the caller runs on the thread owned by the main looper; runOnBackground and
   * runOnMainThread branch on this.
   */
  public static boolean isMainThread() {
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }
  
  /**
   * Null is ignored and any Throwable from close is swallowed, so this can sit in a finally block
   * without throwing.
   */
  public static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (Throwable e) {
      }
    }
  }
  
  public static void closeQuietly(Socket s) {
    if (s != null) {
      try {
        s.close();
      } catch (Throwable e) {
      }
    }
  }
  
  public static void closeQuietly(ServerSocket s) {
    if (s != null) {
      try {
        s.close();
      } catch (Throwable e) {
      }
    }
  }
  
  /** 将int强制转换为String，并且兼顾未设置的情况 */
  public static String formatRange(int rangeStart, int rangeEnd) {
    
    final String divider = decode("").intern();
    
    // Three cases around a decoded divider D, tested in order: start 0 with end 99 gives "0D99",
    // start 100 with end 0 gives "100D", and start -1 with end 50 gives "D50". Any other pair,
    // such as start 0 with end 0, yields null.
    if (rangeStart >= 0 && rangeEnd > 0)
      return rangeStart + divider + rangeEnd;
    
    if (rangeStart > 0)
      return rangeStart + divider;
    
    if (rangeStart < 0 && rangeEnd > 0)
      return divider + rangeEnd;
    
    return null;
  }
  
  /** 将int强制转换为String，并且兼顾未设置的情况 */
  public static String formatRangeHeader(int rangeStart, int rangeEnd) {
    
    // A null range means neither bound is set, so no header text is made; otherwise a decoded
    // prefix goes in front of the range.
    String range = NetworkUtils.formatRange(rangeStart, rangeEnd);
    if (range == null)
      return null;
    
    final String prefix = decode("").intern();
    
    return prefix + range;
  }
  
  /** 检查url是否有效 */
  public static boolean isHttpUrl(String url) {
    final String prefix = decode("").intern();
    final String prefix2 = decode("").intern();
    // Null never matches; otherwise the URL must start with one of two decoded prefixes, compared
    // case-sensitively.
    return (url != null) && (url.startsWith(prefix) || url.startsWith(prefix2));
  }
  
  /** 保留符合条件的地址，一个都没有时返回null */
  public static List<String> filterHttpUrls(String... urls) {
    
    // Null is returned both for no input and when no URL passes isHttpUrl, so callers never get an
    // empty list; kept URLs stay in argument order.
    if (urls == null || urls.length == 0)
      return null;
    
    ArrayList<String> list = new ArrayList<>(urls.length);
    for (String url : urls)
      if (isHttpUrl(url))
        list.add(url);
    
    return list.isEmpty() ? null : list;
  }
  
  public static int parseInt(String s) {
    
    return NetworkUtils.parseIntOrDefault(s, 0);
  }
  
  /** 将String强制转换为int，并且兼顾未设置的情况 */
  public static int parseIntOrDefault(String s, int defVal) {
    try {
      // TextUtils.isEmpty covers null and "", and Integer.parseInt throws NumberFormatException
      // for non-digits and for values outside int range, such as "2147483648", so each of these
      // returns defVal.
      return TextUtils.isEmpty(s) ? defVal : Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return defVal;
    }
  }
  
  /** 获取可用的CPU进程数量 */
  public static int getCpuCount() {
    
    // From API level 17 the runtime's processor count is used, floored at 1; older versions count
    // matching entries in a directory instead.
    if (Build.VERSION.SDK_INT >= 17)
      return Math.max(Runtime.getRuntime().availableProcessors(), 1);
    
    int cores;
    try {
      File dir = new File(
          decode("").intern());
      // The filter keeps only entry names that fully match the compiled pattern; a missing
      // directory gives null and so a count of 1.
      File[] files = dir.exists() ? dir.listFiles(new FilenameFilter() {
        private Pattern fileNamePattern = Pattern.compile(
            decodePattern("").intern());
        
        @Override
        public boolean accept(File file, String name) {
          return fileNamePattern.matcher(name).matches();
        }
        
        /** 解码混淆的字符串 */
        private String decodePattern(String s) {
          // Same scheme as decode but with its own three XOR keys, picked by index modulo 4, with
          // bit inversion at index modulo 4 equal to 3.
          StringBuilder builder = new StringBuilder();
          char[] cs = s.toCharArray();
          for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
              case 0:
                builder.append((char) (cs[i] ^ 0x2fa6f));
                break;
              case 1:
                builder.append((char) (cs[i] ^ 0x56d988bf));
                break;
              case 2:
                builder.append((char) (cs[i] ^ 0x142f772c));
                break;
              default:
                builder.append((char) ~cs[i]);
                break;
            }
          }
          return builder.toString();
        }
      }) : null;
      // Zero matches, a null listing or any failure all end as 1, so the result is always at least
      // 1.
      cores = files != null ? files.length : 1;
      cores = Math.max(cores, 1);
    } catch (Throwable e) {
      cores = 1;
    }
    
    return cores;
  }
  
  /** 将Map转换为请求头列表，并且兼顾未设置的情况 */
  public static List<ConfigEntry> toHeaderList(Map<String, String> m) {
    
    // Null or empty maps give null rather than an empty list; each entry becomes one ConfigEntry
    // in the map's iteration order.
    if (m == null || m.isEmpty())
      return null;
    
    try {
      Set<Map.Entry<String, String>> set = m.entrySet();
      
      List<ConfigEntry> es = new ArrayList<>();
      for (Map.Entry<String, String> e : set)
        es.add(new ConfigEntry(e.getKey(), e.getValue()));
      
      return es;
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /** 拼接Map中的键值对 */
  public static String joinEntries(Map<String, String> m) {
    
    // Null or empty gives "". Each entry is written as key, decoded separator, value and decoded
    // terminator, so the terminator also follows the last entry; a null key or value is appended
    // as the text "null".
    if (m == null || m.size() == 0)
      return "";
    
    final String split = decode("").intern();
    final String entryEnd = decode("").intern();
    
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, String> entry : m.entrySet()) {
      builder.append(entry.getKey()).append(split).append(entry.getValue()).append(entryEnd);
    }
    
    return builder.toString();
  }
  
  /** 根据响应生成响应头字符串 */
  public static String buildRequestString(HttpResponse response, int $bytesTransferred) {
    
    // Null or unsuccessful responses give null. The first line is the uppercased method, the
    // status code and the path, separated by single spaces.
    if (response == null || !response.isSuccessful())
      return null;
    
    final String lineEnd = decode("").intern();
    
    StringBuilder builder = new StringBuilder();
    builder.append(response.getMethod().toUpperCase()).append(' ').append(response.getCode())
        .append(' ').append(response.getPath()).append(lineEnd);
    
    if (SdkConfig.debug) {
      final String logSeparator = decode("").intern();
      Log.i(decode("").intern(), response.getMethod().toUpperCase() + logSeparator
          + response.getCode() + logSeparator + response.getPath());
    }
    
    boolean writeRange = true;
    
    // extractHeaders removes unwanted entries from the list it is given, then each remaining
    // non-null header is written as one line.
    List<ConfigEntry> headers = extractHeaders(response.getHeaders());
    if (headers != null) {
      for (int i = 0, size = headers.size(); i < size; i++) {
        ConfigEntry entry = headers.get(i);
        if (entry == null)
          continue;
        
        String key = entry.key;
        String value = entry.value;
        builder.append(key).append(decode("").intern()).append(value).append(lineEnd);
        
        // writeRange is cleared when a header with one decoded name is present, or when another
        // decoded name carries a matching decoded value; both names and the value compare
        // case-insensitively.
        if (decode("").intern().equalsIgnoreCase(key)
            || (decode("").intern().equalsIgnoreCase(key)
                && decode("").intern().equalsIgnoreCase(value)))
          writeRange = false;
      }
    }
    
    if (writeRange) {
      int contentLength = getContentLength(response);
      // The added line spans max(bytesTransferred, 0) through contentLength - 1 out of
      // contentLength: with 1000 bytes sent and length 5000 it holds 1000, 4999 and 5000 between
      // decoded separators. A length of -1, returned for unsupported statuses, adds nothing.
      if (contentLength > 0) {
        builder.append(decode("").intern()).append(Math.max($bytesTransferred, 0))
            .append(decode("").intern()).append(contentLength - 1)
            .append(decode("").intern()).append(contentLength).append(lineEnd);
      }
    }
    
    String requestString = builder.append(decode("").intern()).append(lineEnd).append(lineEnd)
        .toString();
    if (SdkConfig.debug)
      Log.i(decode("").intern(), requestString);
    
    return requestString;
  }
  
  /** 根据缓存记录生成响应头字符串 */
  public static String buildCacheResponseString(CacheEntry entry, int bytesTransferred) {
    
    StringBuilder builder = new StringBuilder();
    final String lineEnd = decode("").intern();
    
    // entry must be non-null, since its fields are read without a check. A non-positive
    // bytesTransferred selects the first status line and any positive value selects the second.
    if (bytesTransferred <= 0) {
      builder.append(decode("").intern());
      builder.append(lineEnd);
    } else {
      builder.append(decode("").intern());
      builder.append(lineEnd);
    }
    
    builder.append(decode("").intern());
    builder.append(lineEnd);
    builder.append(decode("").intern());
    builder.append(entry.value);
    builder.append(lineEnd);
    
    final String lengthLabel = decode("").intern();
    // entry.timestamp is used as the total length. A full read states that total. A partial read
    // adds a range from bytesTransferred to timestamp - 1 of timestamp, plus the remaining length:
    // timestamp 5000 with 1000 sent gives 1000, 4999, 5000 and length 4000.
    if (bytesTransferred <= 0) {
      builder.append(lengthLabel);
      builder.append(entry.timestamp);
      builder.append(lineEnd);
    } else {
      builder.append(decode("").intern());
      builder.append(bytesTransferred);
      builder.append(decode("").intern());
      builder.append(entry.timestamp - 1);
      builder.append(decode("").intern());
      builder.append(entry.timestamp);
      builder.append(lineEnd);
      builder.append(lengthLabel);
      builder.append(entry.timestamp - bytesTransferred);
      builder.append(lineEnd);
    }
    
    String responseString = builder.append(decode("").intern()).append(lineEnd).append(lineEnd)
        .toString();
    if (SdkConfig.debug)
      Log.i(decode("").intern(), responseString);
    
    return responseString;
  }
  
  /** 用分隔符拼接int数组 */
  public static String joinInts(int[] values) {
    // Null or an empty array gives "". The decoded separator goes between values but not after the
    // last, so a single value gives just its digits.
    if (values == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      if (i < values.length - 1) {
        sb.append(values[i] + decode("").intern());
      } else {
        sb.append(values[i]);
      }
    }
    return sb.toString();
  }
  
  /** 拼接请求头列表 */
  public static String joinHeaders(List<ConfigEntry> headers) {
    
    // Like joinEntries but over a list: null elements are skipped, and every written header ends
    // with the terminator.
    if (headers == null || headers.size() == 0)
      return "";
    
    final String split = decode("").intern();
    final String entryEnd = decode("").intern();
    
    StringBuilder builder = new StringBuilder();
    for (int i = 0, count = headers.size(); i < count; i++) {
      ConfigEntry h = headers.get(i);
      if (h != null)
        builder.append(h.key).append(split).append(h.value).append(entryEnd);
    }
    
    return builder.toString();
  }
  
  /** 获取缓存记录，不存在时根据响应创建并保存 */
  public static CacheEntry loadOrCreateCache(
      HttpResponse response, CacheManager cacheManager, String originUrl, int bytesTransferred) {
    
    CacheEntry entry = cacheManager.getEntry(originUrl, bytesTransferred);
    if (entry == null) {
      int contentLength = getContentLength(response);
      String headerValue = response.getHeader(decode("").intern(), null);
      
      // A new entry is created and stored only when the length is positive and a decoded header is
      // non-empty; otherwise null comes back and nothing is cached.
      if (contentLength > 0 && !TextUtils.isEmpty(headerValue)) {
        ConnectionInfo connectInfo = response.getConnectionInfo();
        
        String host;
        String addr;
        
        if (connectInfo != null) {
          host = connectInfo.host;
          addr = joinEntries(connectInfo.headers);
        } else {
          addr = "";
          host = "";
        }
        
        // This joins the response's full header list, not the list filtered by extractHeaders.
        String copy = joinHeaders(response.getHeaders());
        
        String extraInfo = "";
        // If building the JSON fails, extraInfo stays "" and the entry is still created and
        // stored.
        try {
          JSONObject json = new JSONObject();
          json.put(decode("").intern(), host);
          json.put(decode("").intern(), addr);
          json.put(decode("").intern(), copy);
          extraInfo = json.toString();
        } catch (Throwable e) {
        }
        
        entry = new CacheEntry(originUrl, headerValue, contentLength, bytesTransferred, extraInfo);
        cacheManager.putEntry(entry);
      }
    }
    
    return entry;
  }
  
  /** 获得真实的数据尺寸 */
  public static int getContentLength(HttpResponse response) {
    
    if (response == null)
      return -1;
    
    int lengthWhole = -1;
    
    // Only statuses 200 and 206 yield a length; any other code, or a missing or unparsable value,
    // gives -1.
    if (response.getCode() == 200) {
      
      lengthWhole = parseIntOrDefault(response.getHeader(decode("").intern(), null), -1);
    } else
      
      if (response.getCode() == 206) {
        
        String rangeValue = response.getHeader(decode("").intern(), null);
        if (!TextUtils.isEmpty(rangeValue)) {
          // For 206 the total is the text after the last decoded separator in a decoded header, so
          // a value ending in separator and 5000 parses as 5000. The index check needs at least
          // one character after the separator, so a trailing separator leaves -1.
          int index = rangeValue.lastIndexOf(decode("").intern());
          if (index >= 0 && index < rangeValue.length() - 1)
            lengthWhole = parseIntOrDefault(rangeValue.substring(index + 1), -1);
        }
      }
    
    return lengthWhole;
  }
  
  /** 验证响应结果是否正常，可选检查请求头和内容体；有问题时返回错误信息，否则返回null */
  public static String validateResponse(
      HttpResponse response, boolean $checkHeaders, boolean $checkBody) {
    
    // Checks run in a fixed order (null, status, a decoded header, length, then the optional
    // header and body checks). The first failure returns its decoded message plus detail, and null
    // means every check passed.
    final String TAG = decode("").intern();
    
    if (response == null) {
      final String NO_RESPONSE = decode("").intern();
      if (SdkConfig.debug)
        Log.e(TAG, NO_RESPONSE);
      return NO_RESPONSE;
    }
    
    if (!response.isSuccessful()) {
      final String BAD_CODE = decode("").intern();
      if (SdkConfig.debug)
        Log.e(TAG, BAD_CODE + response.getCode());
      return BAD_CODE + response.getCode();
    }
    
    String headerValue = response.getHeader(decode("").intern(), null);
    if (!isSupportedUrl(headerValue)) {
      final String UNSUPPORTED = decode("").intern();
      if (SdkConfig.debug)
        Log.e(TAG, UNSUPPORTED + headerValue);
      return UNSUPPORTED + headerValue;
    }
    
    int contentLength = getContentLength(response);
    // This runs after the status check, so only successful responses reach getContentLength here;
    // zero or -1 fails.
    if (contentLength <= 0) {
      final String BAD_LENGTH = decode("").intern();
      if (SdkConfig.debug)
        Log.e(TAG, BAD_LENGTH + contentLength);
      return BAD_LENGTH + contentLength;
    }
    
    if ($checkHeaders) {
      String rangeHeader = response.getHeader(decode("").intern(), null);
      // When header checking is on, the decoded header must be present and contain a decoded
      // substring; null fails.
      if (!(rangeHeader != null && rangeHeader.contains(decode("").intern()))) {
        final String BAD_HEADER = decode("").intern();
        if (SdkConfig.debug)
          Log.e(TAG, BAD_HEADER + rangeHeader);
        return BAD_HEADER + rangeHeader;
      }
    }
    
    if ($checkBody && response.getBody() == null) {
      final String NO_BODY = decode("").intern();
      if (SdkConfig.debug)
        Log.e(TAG, NO_BODY);
      return NO_BODY;
    }
    
    return null;
  }
  
  /** 检查给定的值是否受支持 */
  public static boolean isSupportedUrl(String url) {
    // Null is rejected; the value must start with one decoded prefix or exactly equal one of two
    // decoded values.
    return (url != null) && (url.startsWith(decode("").intern())
        || decode("").intern().equals(url)
        || decode("").intern().equals(url));
  }
  
  /** 在主线程时交给线程池执行，否则直接在当前线程执行 */
  public static void runOnBackground(Runnable task) {
    
    if (task == null)
      return;
    
    boolean mainThread = NetworkUtils.isMainThread();
    final String TAG = decode("").intern();
    
    // On the main thread the task goes to the pool and this call returns at once; on any other
    // thread it runs synchronously, so the caller waits for it.
    if (mainThread) {
      
      ThreadPool.getExecutor().execute(task);
      if (SdkConfig.debug)
        Log.e(TAG, decode("").intern());
    } else {
      
      task.run();
      if (SdkConfig.debug)
        Log.e(TAG, decode("").intern());
    }
  }
  
  /** 在主线程执行任务 */
  public static void runOnMainThread(Runnable task) {
    
    if (task == null)
      return;
    
    // Runs inline when already on the main thread; otherwise mainHandler queues it to run later on
    // the main thread.
    if (NetworkUtils.isMainThread())
      task.run();
    else mainHandler.post(task);
  }
  
  /** 清除不适用的请求头 */
  public static List<ConfigEntry> extractHeaders(List<ConfigEntry> origin) {
    
    // Null or empty input gives null; otherwise the given list is changed in place and the same
    // list is returned.
    if (origin == null || origin.size() == 0)
      return null;
    
    final String EQ = decode("").intern();
    
    if (SdkConfig.debug) {
      for (int i = 0, count = origin.size(); i < count; i++) {
        ConfigEntry entry = origin.get(i);
        if (entry != null)
          Log.i(decode("").intern(), entry.key + EQ + entry.value);
      }
    }
    
    // Matches are gathered first and removed with one removeAll, because removing during the
    // for-each walk would throw ConcurrentModificationException. Key matching is case-sensitive
    // here, unlike the checks in buildRequestString.
    List<ConfigEntry> removes = new ArrayList<>();
    for (ConfigEntry entry : origin)
      if ((decode("").intern().equals(entry.key)
          || decode("").intern().equals(entry.key)
          || decode("").intern().equals(entry.key)
          || decode("").intern().equals(entry.key)))
        removes.add(entry);
    
    origin.removeAll(removes);
    
    if (SdkConfig.debug) {
      for (int i = 0, count = origin.size(); i < count; i++) {
        ConfigEntry entry = origin.get(i);
        if (entry != null)
          Log.i(decode("").intern(), entry.key + EQ + entry.value);
      }
    }
    
    return origin;
  }
  
  /** 解码混淆的字符串 */
  private static String decode(String s) {
    // Each char is XORed with one of three int keys picked by its index modulo 4, or bit-inverted
    // when that index is 3; the cast to char keeps the low 16 bits, and the output has the input's
    // length.
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x3edf8));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x5856fa67));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x4353498a));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }
}
