package app.locate.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import c.t.maploc.lite.tsa.CellSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WifiScanner extends ProviderBase implements Runnable, Comparator {
  public long scanInterval = 30000;
  public static boolean securityDenied = false;
  private BroadcastReceiver scanReceiver;
  private static boolean lastScanResult = false;
  private Handler handler;
  private int wifiState = 4;
  private long lastResultTime = 0;
  private static long lastScanTime = 0;

  public WifiScanner(CellSource cellSource, LocationStrategy cellCallback) {
    super(cellSource, cellCallback);
    handler = null;
    scanReceiver = new ScanResultReceiver(this);
  }

  // Decodes an obfuscated string literal
  private static String decode(String s) {
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x42574));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x587076ca));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x840132b7));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }

  public static void refreshWifiState(WifiScanner scanner) {
    scanner.updateWifiState();
  }

  public static void fetchNewResult(WifiScanner newScanner, List wifiList) {
    newScanner.lastResultTime = System.currentTimeMillis();
    if (wifiList.size() == 0) {
      newScanner.updateWifiState();
    } else if (securityDenied) {
      securityDenied = false;
      newScanner.updateWifiState();
    }
    newScanner.dispatchSnapshot(
        new ScanSnapshot(wifiList, newScanner.lastResultTime, newScanner.wifiState));
  }

  private static boolean isWifiAvailable(CellSource cellSource) {
    if (cellSource.wifiManager != null) {
      try {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion < 23
            || Settings.Secure.getInt(
                cellSource.context.getContentResolver(), decode("").intern())
            != 0) {
          boolean wifiEnabled = cellSource.wifiManager.isWifiEnabled();
          if (wifiEnabled) {
            return true;
          }
          if (currentApiVersion >= 18) {
            return cellSource.wifiManager.isScanAlwaysAvailable();
          }
          return false;
        } else {
          return false;
        }
      } catch (Throwable ignored) {
        if (ignored instanceof SecurityException) {
          securityDenied = true;
        }
      }
    }
    return false;
  }

  @Override
  public final void onStart(Handler locprovider) {
    handler = locprovider;
    if (handler != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(decode("").intern());
      filter.addAction(decode("").intern());
      try {
        engine.context.registerReceiver(scanReceiver, filter, null, handler);
      } catch (Throwable th) {
      }
    }
    scheduleScan(0);
  }

  @Override
  public final void onStop() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    try {
      engine.context.unregisterReceiver(scanReceiver);
    } catch (Throwable ignored) {
    }
    lastResultTime = 0;
  }

  private void scheduleScan(long msec) {
    if (handler != null) {
      handler.removeCallbacks(this);
      handler.postDelayed(this, msec);
    }
  }

  @Override
  public final void run() {
    performScan();
    scheduleScan(scanInterval);
  }

  public final boolean isAvailable() {
    return isWifiAvailable(engine);
  }

  public final boolean performScan() {
    return !isWifiAvailable(engine) ? false : requestScan(engine.wifiManager);
  }

  private static boolean requestScan(WifiManager wifiManager) {
    boolean result = false;
    synchronized (WifiScanner.class) {
      if (wifiManager == null) {
        return false;
      }
      try {
        if (System.currentTimeMillis() - lastScanTime > 3000) {
          result = wifiManager.startScan();
          lastScanResult = result;
          lastScanTime = System.currentTimeMillis();
        } else {
          result = lastScanResult;
        }
      } catch (Throwable ignored) {
        if (ignored instanceof SecurityException) {
          securityDenied = true;
        }
      }
    }
    return result;
  }

  /**
   * 获取设备当前连接的 WiFi 信息摘要
   *
   * 判断逻辑：
   * 1. 检查 WifiManager 与 ConnectivityManager 是否可用
   * 2. 检查 WiFi 网络是否已连接
   * 3. 检查 BSSID
   * 4. 检查 RSSI 是否在 -100 到 -20 之间
   * 全部条件满足才返回 WiFi 信息，否则返回默认值
   *
   * @param context Android Context
   * @return WiFi 连接信息摘要，条件不满足时返回默认值
   */
  public static String getConnectionSummary(Context context) {
    String wifiInfoStr = decode("").intern();

    if (context == null) {
      return wifiInfoStr;
    }

    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(decode("").intern());
      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
          decode("").intern());

      if (wifiManager == null || connManager == null) {
        return wifiInfoStr;
      }

      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      NetworkInfo activeNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      // 检查基础连接状态
      if (wifiInfo == null || activeNetwork == null || !activeNetwork.isConnected()) {
        return wifiInfoStr;
      }

      String bssid = wifiInfo.getBSSID();

      // 检查 BSSID
      if (bssid == null || bssid.equals(decode("").intern())
          || bssid.equals(decode("").intern())
          || bssid.equals(decode("").intern())) {
        return wifiInfoStr;
      }

      // 检查 RSSI 范围
      int rssi = wifiInfo.getRssi();
      if (rssi < -100 || rssi > -20) {
        return wifiInfoStr;
      }

      String ssid = wifiInfo.getSSID();
      ssid = ssid.replace(decode("").intern(), "").replace(decode("").intern(), "");

      // 生成 WiFi 信息摘要
      wifiInfoStr = decode("").intern() + decode("").intern()
                   + bssid
                   + decode("").intern()
                   + rssi
                   + decode("").intern()
                   + ssid + decode("").intern();

      return wifiInfoStr;

    } catch (Throwable ignored) {
      // 异常处理：返回默认值
      return wifiInfoStr;
    }
  }

  @Override
  public final int compare(Object lhs, Object rhs) {
    ScanResult left = (ScanResult) lhs;
    return ((ScanResult) rhs).level - left.level;
  }

  public static List<ScanResult> fetchScanResults(WifiManager mgr) {
    List<ScanResult> results = null;
    if (mgr != null) {
      try {
        results = mgr.getScanResults();
        securityDenied = false;
      } catch (Throwable ignored) {
        securityDenied = true;
      }
    }
    return results == null ? Collections.<ScanResult>emptyList() : results;
  }

  @Override
  public final String getName() {
    return decode("").intern();
  }

  private void updateWifiState() {
    int ds = -1;
    try {
      wifiState = engine.isWifiAvailable()
          ? engine.wifiManager.getWifiState()
          : 4;
    } catch (Throwable ignored) {
      wifiState = 4;
    }
    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
      scheduleScan(0);
      ds = 1;
    } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
      ds = 0;
      if (!isWifiAvailable(engine)) {
        handler.sendEmptyMessage(2005);
      }
    }
    try {
      if ((Build.VERSION.SDK_INT >= 23)
          && (Settings.Secure.getInt(
              engine.context.getContentResolver(),
              decode("").intern())
          == 0)) {
        ds = 5;
      }
    } catch (Throwable th) {
    }
    dispatchStatus(1, ds);
  }
}
