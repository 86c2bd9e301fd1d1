package app.locate.engine;

import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import c.t.maploc.lite.tsa.CellSource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class LocationLogWriter extends Handler {
  private CellUploadQueue log;
  private StringBuffer stringBuffer;
  private File logFile;
  private BufferedOutputStream buffer;
  private FileOutputStream fileStream;
  private byte[] synLock = new byte[0];
  private SimpleDateFormat date;

  public LocationLogWriter(CellUploadQueue logQueue, Looper looper) {
    super(looper);
    log = logQueue;
    date = new SimpleDateFormat(decode("").intern(), Locale.CHINA);
  }

  // Decodes an obfuscated string literal
  private static String decode(String s) {
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x49900));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x59c29ba0));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x463a69c0));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }

  private void writeEntry(int switchIndex) {
    GpsFix locationRecord;
    ScanSnapshot scanSnapshot;
    List<CellInfo2> recordList;
    synchronized (CellUploadQueue.getLock(log)) {
      locationRecord = CellUploadQueue.getLastGpsFix(log);
      scanSnapshot = CellUploadQueue.getLastScan(log);
      recordList = CellUploadQueue.getCells(log);
    }
    synchronized (synLock) {
      List<ScanResult> scanResults = null;
      openLogFile();
      String logEntry = "";
      if (switchIndex == 2) {
        logEntry =
            buildRecord(
                CellUploadQueue.getHost(log), locationRecord.location, scanResults, recordList);
      } else if (switchIndex == 1) {
        if (scanSnapshot != null) {
          scanResults = Collections.unmodifiableList(scanSnapshot.results);
        }
        logEntry =
            buildRecord(
                CellUploadQueue.getHost(log), locationRecord.location, scanResults, recordList);
      }
      if (buffer != null && !TextUtils.isEmpty(logEntry)) {
        if (stringBuffer == null) {
          stringBuffer = new StringBuffer(25600);
        }
        stringBuffer.append(logEntry).append(decode("").intern());
        if (stringBuffer.length() > 25600 || (logFile != null && logFile.length() == 0)) {
          flushBuffer();
          if (logFile.length() > 102400) {
            CellUploadQueue.requestFlush(log);
          }
        }
        new StringBuilder(decode("").intern()).append(logEntry.substring(0, 60))
            .append(decode("").intern());
      }
    }
  }

  @Override
  public final void handleMessage(Message msg) {
    int msgType = msg.what;
    int type = 1;
    if (msgType == type || msgType == 2 || msgType == 16) {
      try {
        writeEntry(msgType);
      } catch (Throwable th) {
      }
    } else if (msgType == 3) {
      try {
        if (buffer != null) {
          buffer.flush();
        }
      } catch (Throwable th) {
        logFile = null;
        CellUploadQueue.closeStream(buffer);
        CellUploadQueue.closeStream(fileStream);
      }
    } else if (msgType == 4) {
      try {
        flushBuffer();
        if (stringBuffer != null) {
          stringBuffer.setLength(0);
        }
      } catch (Throwable th) {
      }
      logFile = null;
      CellUploadQueue.closeStream(buffer);
      CellUploadQueue.closeStream(fileStream);
    } else if (msgType == 5) {
      openLogFile();
      File dir = CellUploadQueue.getCacheDir(log);
      if (dir != null && logFile != null && logFile.exists()) {
        flushBuffer();
        if (logFile.length() > 102400
            || System.currentTimeMillis() - getStartTime() > 259200000) {
          try {
            if (logFile != null && logFile.length() >= 1024) {
              File whatFile =
                  new File(dir, decode("").intern().concat(String.valueOf(System.currentTimeMillis())));
              logFile.renameTo(whatFile);
              new StringBuilder(decode("").intern()).append(logFile.getName())
                  .append(decode("").intern())
                  .append(whatFile.getName());
              CellUploadQueue.closeStream(buffer);
              CellUploadQueue.closeStream(fileStream);
              logFile = null;
              buffer = null;
              deleteOldFiles();
              saveStartTime(0);
            }
          } catch (Throwable ignored) {
          }
        }
      }
    }
  }

  private void flushBuffer() {
    if (stringBuffer != null
        && stringBuffer.length() != 0
        && buffer != null) {
      byte[] bytes = compressRecord(stringBuffer.toString());
      stringBuffer.setLength(0);
      if (bytes.length != 0) {
        try {
          buffer.write(bytes);
        } catch (Throwable th) {
          logFile = null;
          CellUploadQueue.closeStream(buffer);
          CellUploadQueue.closeStream(fileStream);
        }
      }
    }
  }

  private void saveStartTime(long time) {
    try {
      SharedPreferences sp = CellUploadQueue.getHost(log).preferences;
      sp.edit().putLong(decode("").intern(), time).apply();
    } catch (Throwable ignored) {
    }
  }

  private long getStartTime() {
    long startTime = 0;
    try {
      SharedPreferences sp = CellUploadQueue.getHost(log).preferences;
      startTime = sp.getLong(decode("").intern(), 0);
    } catch (Throwable ignored) {
    }
    return startTime;
  }

  private void openLogFile() {
    if (logFile != null && logFile.exists() && buffer != null) {
      if (decode("").intern().equals(logFile.getName())) {
        return;
      }
    }
    logFile = newLogFile();
    try {
      boolean isExists = logFile.exists();
      fileStream = new FileOutputStream(logFile, true);
      buffer = new BufferedOutputStream(fileStream, 1024);
      if (!isExists) {
        saveStartTime(System.currentTimeMillis());
      }
    } catch (Throwable ignored) {
    }
  }

  private void deleteOldFiles() {
    File[] files = CellUploadQueue.getCacheDir(log).listFiles();
    if (files != null && files.length != 0) {
      long curdate = System.currentTimeMillis();
      for (File f : files) {
        if (f.isFile()
            && f.exists()
            && f.getName().startsWith(decode("").intern())) {
          if (curdate - f.lastModified() > 2592000000L
              || f.length() == 0) {
            new StringBuilder(decode("").intern()).append(f.getName());
            f.delete();
          }
        }
      }
    }
  }

  private File newLogFile() {
    File dir = CellUploadQueue.getCacheDir(log);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return new File(dir, decode("").intern());
  }

  private String buildRecord(
      CellSource envHost, Location location, List<ScanResult> scanResults, List<CellInfo2> cells) {
    int wifiCount = scanResults != null ? scanResults.size() : 0;
    int cellCount = cells != null ? cells.size() : 0;
    if (wifiCount == 0 && cellCount == 0) {
      return "";
    }
    ClientOptions collector = envHost.options;
    StringBuilder gpsSb = new StringBuilder();
    StringBuilder apSb = new StringBuilder();
    StringBuilder btSb = new StringBuilder();
    int fType = 0;
    gpsSb.append(fType).append(decode("").intern());
    gpsSb.append(String.format(decode("").intern(), location.getLatitude()))
        .append(decode("").intern());
    gpsSb.append(String.format(decode("").intern(), location.getLongitude()))
        .append(decode("").intern());
    gpsSb.append((int) location.getAltitude()).append(decode("").intern());
    gpsSb.append((int) location.getAccuracy()).append(decode("").intern());
    gpsSb.append((int) location.getBearing()).append(decode("").intern());
    gpsSb.append(String.format(decode("").intern(), location.getSpeed()))
        .append(decode("").intern());
    gpsSb.append(location.getTime());
    int i = 0;
    if (cells != null && cells.size() > 0) {
      CellInfo2 cell;
      for (i = 0; i < cells.size(); i++) {
        cell = (CellInfo2) cells.get(i);
        if (i == 0) {
          apSb.append("");
        } else {
          apSb.append(decode("").intern());
        }
        apSb.append(cell.mcc).append(decode("").intern());
        apSb.append(cell.mnc).append(decode("").intern());
        apSb.append(cell.lac).append(decode("").intern());
        apSb.append(cell.cid).append(decode("").intern());
        apSb.append(cell.signalDbm);
      }
    }
    String regex = decode("").intern();
    String itemSeparator = decode("").intern();
    if (scanResults != null && scanResults.size() > 0) {
      ScanResult scanResult;
      for (i = 0; i < scanResults.size(); i++) {
        scanResult = (ScanResult) scanResults.get(i);
        if (i == 0) {
          btSb.append("");
        } else {
          btSb.append(itemSeparator);
        }
        btSb.append(scanResult.BSSID.replaceAll(regex, "").toLowerCase());
        btSb.append(itemSeparator);
        btSb.append(scanResult.level);
      }
    }
    StringBuilder wlbSb = new StringBuilder();
    String wlpInfo = WifiScanner.getConnectionSummary(envHost.context);
    if (wlpInfo != null && wlpInfo.length() > 5) {
      try {
        JSONObject json =
            new JSONObject(wlpInfo);
        wlbSb.append(
                json.optString(decode("").intern()).replaceAll(regex, "").toLowerCase());
        wlbSb.append(itemSeparator);
        wlbSb.append(json.optString(decode("").intern()));
        wlbSb.append(itemSeparator);
        wlbSb.append(json.optString(decode("").intern()));
      } catch (Throwable th) {
        wlbSb.setLength(0);
      }
      if (wlbSb.length() < 5) {
        wlbSb.setLength(0);
      }
    }
    String removePattern = decode("").intern();
    String model =
        collector.appName.replaceAll(removePattern, "");
    String split = decode("").intern();
    String appLabel = model + split + collector.versionName;
    String phoneModel =
        Build.MANUFACTURER.replaceAll(removePattern, "")
            + split
            + Build.MODEL.replaceAll(removePattern, "");
    StringBuilder cont = new StringBuilder();
    cont.append(decode("").intern()).append(date.format(new Date())).append(decode("").intern());
    cont.append(ClientOptions.getClientLabel()).append(decode("").intern());
    cont.append(collector.getSignature())
        .append(decode("").intern());
    cont.append(gpsSb).append(decode("").intern());
    cont.append(apSb).append(decode("").intern());
    cont.append(btSb).append(decode("").intern());
    cont.append(decode("").intern()).append(wlbSb);
    String separator = decode("").intern();
    cont.append(separator).append(appLabel).append(separator).append(phoneModel);
    return cont.toString();
  }

  private static byte[] compressRecord(String compressRecord) {
    byte[] result = new byte[0];
    byte[] bytes;
    try {
      bytes = gzip(compressRecord.getBytes(decode("").intern()));
    } catch (Throwable th) {
      return result;
    }
    String key = decode("").intern();
    bytes = XorAesCipher.encrypt(bytes, key);
    if (bytes != null) {
      if (bytes.length != 0) {
        byte[] r = new byte[bytes.length + 2];
        int c = bytes.length;
        byte[] head = new byte[2];
        int i;
        for (i = 0; i < 2; i = i + 1) {
          head[i] = Integer.valueOf(c & 255).byteValue();
          c >>= 8;
        }
        System.arraycopy(head, 0, r, 0, 2);
        System.arraycopy(bytes, 0, r, 2, bytes.length);
        return r;
      }
    }
    return result;
  }

  private static byte[] gzip(byte[] bytes) {
    byte[] dest;
    try {
      ByteArrayOutputStream outStream =
          new ByteArrayOutputStream(bytes.length);
      GZIPOutputStream gout = new GZIPOutputStream(outStream);
      gout.write(bytes);
      gout.close();
      dest = outStream.toByteArray();
      outStream.close();
    } catch (Throwable th) {
      dest = null;
    }
    return dest;
  }
}
