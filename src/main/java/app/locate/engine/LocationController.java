/*
 * Coordinates GPS, Wi-Fi and cell readings for one client. The constructor creates each provider
 * only when the CellSource reports it available, picking CellProvider from API 18 and
 * CellInfoMonitor below that. start4 installs the listener and a SessionRecord on the caller's
 * looper, tears down any earlier run and starts a worker HandlerThread whose first task is run(),
 * which starts the watchdog, the providers and the network receiver. Providers call back into
 * onCellRecord and onCellIdsChanged; the newest fix, scan and cell are cached in fields, and
 * updateLocation posts message 1002 when a result should reach the listener.
 */
package app.locate.engine;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.util.SparseArray;

import c.t.maploc.lite.tsa.CellSource;

import com.tencent.map.geoloclite.tsa.TencentLiteLocationListener;

import java.util.Collections;
import java.util.List;

public final class LocationController implements LocationStrategy, Runnable {
   private final CellSource source;
   private ClientOptions clientOptions;
   /**
    * Monitor that start4 holds while assigning locationListener; getLock hands the same object
    * out.
    */
   public final byte[] lock;
   private CellInfoMonitor legacyCellProvider;
   private CellProvider cellProvider;
   private WifiScanner wifiProvider;
   private LocationUpdateProvider gpsProvider;
   private CellUploadQueue logProvider;
   public volatile TencentLiteLocationListener locationListener;
   private SessionRecord handler;
   private HandlerThread handlerThread;
   private WorkerHandler workerHandler;
   private Watchdog watchdog;
   private BroadcastReceiver networkReceiver;
   /**
    * Stays 0 unless the constructor finds no GPS, Wi-Fi or cell provider, in which case it is 1
    * and start4 returns it without starting anything.
    */
   private volatile int state;
   private List cellList;
   /**
    * Update interval in milliseconds, 5000 until start4 sets it; it is the delay of timeout
    * message 1001, the age limit for lastFixTime in onCellRecord, and when 0 updateLocation
    * forwards every result.
    */
   private long interval;
   private GpsFix gpsFix;
   private CellInfo2 cellInfo;
   private ScanSnapshot wifiScan;
   private ScanSnapshot previousScan;
   /**
    * Copy of the GPS location last handed to logProvider; later fixes closer than 50 m to it are
    * not reported again.
    */
   private Location reportedLocation;
   private LocationResult lastLocation;
   private LocationResult pendingLocation;
   /**
    * Set to 0 by reset; -1 makes the next Wi-Fi scan request message 2002, and a positive value
    * older than interval does the same on a cell update.
    */
   private long lastFixTime;
   private static SparseArray statusStrings = new SparseArray<>();
   /**
    * 404 is the "no result yet" value set by start4; updateLocation replaces it with the code of
    * each result.
    */
   private int errorCode;

   public LocationController(CellSource source) {
      this.lock = new byte[0];
      this.legacyCellProvider = null;
      this.cellProvider = null;
      this.wifiProvider = null;
      this.gpsProvider = null;
      this.logProvider = null;
      this.cellList = null;
      this.reportedLocation = null;
      this.interval = 5000L;
      this.errorCode = 404;
      // Created here but registered only in run() and unregistered in stop().
      this.networkReceiver = new NetworkChangeReceiver(this);
      this.state = 0;
      this.source = source;
      this.clientOptions = source.options;
      // Looper.prepare throws if the thread already has a looper, so it is only called when there
      // is none.
      if (Looper.myLooper() == null) {
         Looper.prepare();
      }

      this.watchdog = new Watchdog(source);
      this.gpsProvider = source.isGpsAvailable() ? new LocationUpdateProvider(source, this) : null;
      this.wifiProvider = source.isWifiAvailable() ? new WifiScanner(source, this) : null;
      if (Build.VERSION.SDK_INT >= 18) {
         this.legacyCellProvider = null;
         this.cellProvider = source.isCellAvailable() ? new CellProvider(source, this) : null;
      } else {
         this.cellProvider = null;
         this.legacyCellProvider = source.isCellAvailable() ? new CellInfoMonitor(source, this) : null;
      }

      // A failing CellUploadQueue is tolerated; with logProvider null, reportLocation and the
      // Wi-Fi upload in onCellRecord do nothing.
      try {
         this.logProvider = new CellUploadQueue(source);
      } catch (Throwable e) {
         this.logProvider = null;
      }

      // logProvider is not counted, so an upload queue alone still leaves the controller
      // unstartable.
      if (allNull(this.gpsProvider, this.wifiProvider, this.legacyCellProvider, this.cellProvider)) {
         this.state = 1;
      }

   }

   /**
    * True only for an enabled provider whose last fix is under 30 s old by wall clock: a fix 29999
    * ms ago counts, one 30000 ms ago does not.
    */
   private boolean hasRecentGpsFix() {
      return this.gpsProvider != null && this.gpsProvider.isEnabled() && System.currentTimeMillis() - this.gpsProvider.lastFixTime < 30000L;
   }

   public static long getLastFixTime(LocationController controller) {
      return controller.lastFixTime;
   }

   /**
    * Needs both a fix and an upload queue; the cell list is refreshed when empty, and nothing is
    * uploaded or recorded if it is still empty afterwards.
    */
   private void reportLocation() {
      if (this.gpsFix != null && this.logProvider != null) {
         if (this.cellList == null || this.cellList.size() == 0) {
            this.cellList = CellInfoMonitor.getAllRegisteredCells(this.source.telephonyManager);
         }

         if (this.cellList != null && this.cellList.size() != 0) {
            this.logProvider.update(this.gpsFix, null, this.cellList);
            this.reportedLocation = new Location(this.gpsFix.location);
         }

      }
   }

   /**
    * Gathers the cached readings into one Result, dropping stale ones: GPS unless hasRecentGpsFix
    * holds, Wi-Fi once 60 s old; a missing cell is looked up now and kept only if usable. Returns
    * null when nothing survives, e.g. a 70 s old scan with no cell and no fix.
    */
   public static Result buildResult(LocationController controller) {
      ScanSnapshot wifiScan = controller.wifiScan;
      GpsFix gpsFix = controller.gpsFix;
      CellInfo2 cellInfo = controller.cellInfo;
      if (gpsFix != null && !controller.hasRecentGpsFix()) {
         gpsFix = null;
      }

      if (cellInfo == null) {
         CellLocation cellLocation = CellInfoMonitor.fetchCellLocation(controller.source.context);
         cellInfo = CellInfo2.fromCellLocation(controller.source.telephonyManager, cellLocation, null);
         if (!CellInfoMonitor.isUsable(cellInfo)) {
            cellInfo = null;
         }
      }

      if (wifiScan != null && System.currentTimeMillis() - wifiScan.timestamp >= 60000L) {
         wifiScan = null;
      }

      return !allNull(gpsFix, wifiScan, cellInfo) ? new Result(wifiScan, cellInfo, gpsFix) : null;
   }

   public static Watchdog getWatchdog(LocationController controller) {
      return controller.watchdog;
   }

   public static boolean hasRecentGpsFixFor(LocationController controller) {
      return controller.hasRecentGpsFix();
   }

   /**
    * Always returns null, only so it can be used as an expression.
    */
   public static ScanSnapshot clearWifiScan(LocationController controller) {
      controller.wifiScan = null;
      return null;
   }

   public static LocationUpdateProvider getGpsProvider(LocationController controller) {
      return controller.gpsProvider;
   }

   public static WifiScanner getWifiProvider(LocationController controller) {
      return controller.wifiProvider;
   }

   public static LocationResult getLastLocation(LocationController controller) {
      return controller.lastLocation;
   }

   public static byte[] getLock(LocationController controller) {
      return controller.lock;
   }

   public static TencentLiteLocationListener getListener(LocationController controller) {
      return controller.locationListener;
   }

   public static long setLastFixTime(LocationController controller, long time) {
      controller.lastFixTime = time;
      return time;
   }

   public static CellSource getConfig(LocationController controller) {
      return controller.source;
   }

   public static LocationResult setPendingLocation(LocationController controller, LocationResult location) {
      controller.pendingLocation = location;
      return location;
   }

   public static ScanSnapshot setPreviousScan(LocationController controller, ScanSnapshot fix) {
      controller.previousScan = fix;
      return fix;
   }

   /**
    * Null results are ignored. The first result after start4 (errorCode 404) is stored at once and
    * arms the timeout; if its code is 0 it is posted as 1002 immediately. Later results are posted
    * only when the code goes from non-zero to 0, when the provider switches between the two names
    * below with code 0 on both sides, or when interval is 0.
    */
   private void updateLocation(int code, LocationResult result) {
      if (result != null) {
         boolean sendNow = false;
         boolean initial = this.hasNoError();
         boolean recovered = false;
         if(initial) {
            if(this.errorCode != 0 && code == 0) {
               recovered = true;
            }

            this.errorCode = code;
            this.lastLocation = result;
            if(this.locationListener != null) {
               this.scheduleTimeout();
            }

            if(recovered) {
               sendNow = true;
            }
         }

         if(!sendNow) {
            // errorCode still holds the previous code here; it is overwritten only after both
            // comparisons.
            int previousCode = this.errorCode;
            boolean changed = false;
            if(previousCode != 0 && code == 0) {
               changed = true;
            }

            // Two provider names compared with getProvider() of the previous and new result; a
            // switch in either direction counts as a change.
            String firstProvider = decodeString18("").intern();
            String secondProvider = decodeString18("").intern();
            if(previousCode == 0 && this.lastLocation != null && this.lastLocation.getProvider().equals(secondProvider) && code == 0 && result != null && result.getProvider().equals(firstProvider)) {
               changed = true;
            }

            boolean notify;
            if(this.errorCode == 0 && this.lastLocation != null && this.lastLocation.getProvider().equals(firstProvider) && code == 0 && result != null && result.getProvider().equals(secondProvider)) {
               notify = true;
            } else {
               notify = changed;
            }

            this.errorCode = code;
            this.lastLocation = result;
            // Without a listener nothing is posted; with interval 0 every result is posted whether
            // or not it changed.
            if(this.locationListener == null || !notify && this.interval != 0L) {
               return;
            }
         }

         sendMessage(this.handler, 1002, null, 0L);
      }
   }

   /**
    * Because the delay is non-zero, each call replaces a pending 2001, so rapid calls yield one
    * message one second after the last.
    */
   public static void sendDelayedStart(Handler handler) {
      sendMessage(handler, 2001, null, 1000L);
   }

   /**
    * A null handler is ignored. Immediate messages are never deduplicated, while delayed ones
    * first remove pending messages of the same what, e.g. two scheduleTimeout calls leave one
    * 1001.
    */
   private static void sendMessage(Handler handler, int what, Bundle data, long delay) {
      if (handler != null) {
         Message message = handler.obtainMessage(what);
         message.setData(data);
         if (delay == 0L) {
            message.sendToTarget();
         } else {
            handler.removeMessages(what);
            handler.sendMessageDelayed(message, delay);
         }
      }

   }

   public static void updateLocationFor(LocationController controller, int code, LocationResult result) {
      controller.updateLocation(code, result);
   }

   /**
    * Only running providers are stopped; exceptions are swallowed so stop() still reaches the
    * remaining providers.
    */
   private static void stopProvider(ProviderBase provider) {
      if (provider != null && provider.running) {
         try {
            provider.stop();
         } catch (Throwable e) {
            new StringBuilder(decodeString18("").intern()).append(provider.getName()).append(decodeString18("").intern());
         }
      }

   }

   /**
    * Skips providers that are absent or already running; a throwing start does not prevent the
    * next provider from starting.
    */
   private static void startProvider(ProviderBase provider, Handler handler) {
      if (provider != null && !provider.running) {
         try {
            provider.start(handler);
         } catch (Throwable e) {
            new StringBuilder(decodeString18("").intern()).append(provider.getName()).append(decodeString18("").intern());
         }
      }

   }

   /**
    * Returns true for an empty argument list as well.
    */
   private static boolean allNull(Object ... values) {
      Object[] array = values;
      int length = values.length;

      for(int index = 0; index < length; ++index) {
         Object value = array[index];
         if (value != null) {
            return false;
         }
      }

      return true;
   }

   public static WorkerHandler getWorkerHandler(LocationController controller) {
      return controller.workerHandler;
   }

   // Decodes an embedded string with a position-dependent XOR.
   private static String decodeString18(String encoded) {
      StringBuilder builder = new StringBuilder();
      char[] chars = encoded.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         switch(index % 4) {
         case 0:
            builder.append((char)(chars[index] ^ 0x3efb0));
            break;
         case 1:
            builder.append((char)(chars[index] ^ 0x585709e7));
            break;
         case 2:
            builder.append((char)(chars[index] ^ 0x4355181c));
            break;
         default:
            builder.append((char)(~chars[index]));
         }
      }

      return builder.toString();
   }

   public static SparseArray getStatusStrings() {
      return statusStrings;
   }

   /**
    * True exactly while errorCode is 404, i.e. after start4 and before the first updateLocation
    * result.
    */
   public static boolean isRunning(LocationController controller) {
      return controller.hasNoError();
   }

   public static int getErrorCode(LocationController controller) {
      return controller.errorCode;
   }

   private boolean hasNoError() {
      return this.errorCode == 404;
   }

   public static CellUploadQueue getLogProvider(LocationController controller) {
      return controller.logProvider;
   }

   /**
    * Skipped when interval is 0; otherwise sendMessage replaces any pending 1001 so only the
    * latest deadline stands.
    */
   private void scheduleTimeout() {
      if (this.interval > 0L) {
         sendMessage(this.handler, 1001, null, this.interval);
      }

   }

   public static long getInterval(LocationController controller) {
      return controller.interval;
   }

   /**
    * Turns a provider status into a bundle posted as 1003 on the session handler: type 1 reports
    * under the Wi-Fi name, type 2 under the cell name, any other type with an empty name and
    * message. When the provider's denial flag is set the status becomes 2 and the message keeps
    * its initial text; for Wi-Fi, status 5 bypasses that flag.
    */
   @Override
   public final void onCellIdsChanged(int type, int status) {
      String message = decodeString18("").intern();
      String detail = decodeString18("").intern();
      String providerName = "";
      String netName = decodeString18("").intern();
      String cellName = decodeString18("").intern();
      if (type != 1) {
         if (type != 2) {
            message = "";
         } else {
            if (status == 1) {
               detail = decodeString18("").intern();
            } else if (status == 0) {
               detail = decodeString18("").intern();
            }

            if (!CellInfoMonitor.cellUnavailable) {
               message = detail;
               providerName = cellName;
            } else {
               providerName = cellName;
               status = 2;
            }
         }
      } else {
         if (status != 0) {
            if (status != 1) {
               if (status == 5) {
                  detail = decodeString18("").intern();
               }
            } else {
               detail = decodeString18("").intern();
            }
         } else {
            detail = decodeString18("").intern();
         }

         if (status == 5 || !WifiScanner.securityDenied) {
            message = detail;
            providerName = netName;
         } else {
            providerName = netName;
            status = 2;
         }
      }

      Bundle bundle = new Bundle();
      bundle.putString(decodeString18("").intern(), providerName);
      bundle.putInt(decodeString18("").intern(), status);
      bundle.putString(decodeString18("").intern(), message);
      sendMessage(this.handler, 1003, bundle, 0L);
   }

   /**
    * Dispatches a provider event by its runtime type; any exception is swallowed so a bad event
    * cannot reach the provider that delivered it.
    */
   @Override
   public final void onCellRecord(LocationEvent event) {
      if (event != null) {
         try {
            if (event instanceof GpsFix) {
               GpsFix fix = (GpsFix)event;
               // The EMPTY_LOCATION sentinel updates nothing, but the upload queue is still
               // started below.
               if (fix != null && fix.location != GpsFix.EMPTY_LOCATION) {
                  this.gpsFix = fix;
                  LocationResult previous = this.pendingLocation;
                  // The new result is built on top of pendingLocation and reported with code 0.
                  LocationRecordBuilder builder = new LocationRecordBuilder();
                  builder.record = previous;
                  builder.tag = decodeString18("").intern();
                  LocationResult result = builder.withLocation(new Location(fix.location)).build();
                  result.setLocation(fix.location);
                  this.updateLocation(0, result);
               }

               startProvider(this.logProvider, this.workerHandler);
               // Example: a fix 49 m from reportedLocation returns here, one 50 m away is
               // reported; with no earlier report every fix is reported.
               if (this.reportedLocation != null) {
                  GpsFix current = this.gpsFix;
                  if (current == null || !(current.location.distanceTo(this.reportedLocation) >= 50.0F)) {
                     return;
                  }
               }

               this.reportLocation();
               return;
            }

            if (event instanceof ScanSnapshot) {
               ScanSnapshot fix = (ScanSnapshot)event;
               // Worker message 2002 is requested for the first scan, the EMPTY sentinel,
               // lastFixTime -1, no previous scan, or results that differ from previousScan.
               if (this.wifiScan == null || fix == ScanSnapshot.EMPTY || this.lastFixTime == -1L || this.previousScan == null || ScanSnapshot.isChanged(fix.results, this.previousScan.results)) {
                  sendMessage(this.workerHandler, 2002, null, 0L);
               }

               this.wifiScan = fix;
               // Each Wi-Fi scan is uploaded together with the current GPS fix and cell list when
               // all are present.
               if (this.gpsFix != null && fix != null && this.logProvider != null) {
                  this.logProvider.update(this.gpsFix, fix, this.cellList);
                  return;
               }
            } else if (event instanceof CellInfo2) {
               CellInfo2 info = (CellInfo2)event;
               CellInfo2 previous = this.cellInfo;
               boolean changed;
               // A cell counts as changed when there was none before or its key differs.
               if (previous != null && previous.getCellKey().equals(info.getCellKey())) {
                  changed = false;
               } else {
                  changed = true;
               }

               this.cellInfo = info;
               this.cellList = CellInfoMonitor.getAllRegisteredCells(this.source.telephonyManager);
               boolean noSensor;
               if (this.wifiProvider != null && this.wifiProvider.isAvailable()) {
                  noSensor = false;
               } else {
                  noSensor = true;
               }

               // Without a usable Wi-Fi provider the cached scan is dropped so buildResult cannot
               // return it.
               if (noSensor) {
                  this.wifiScan = null;
               }

               List scanResults;
               if (this.source.isWifiAvailable()) {
                  scanResults = WifiScanner.fetchScanResults(this.source.wifiManager);
               } else {
                  scanResults = Collections.emptyList();
               }

               scanResults.size();
               // Example: with interval 5000 and lastFixTime 10 s ago, 2002 is requested;
               // lastFixTime 0 never triggers this third test.
               if(noSensor || scanResults.size() == 0 || this.lastFixTime > 0L && System.currentTimeMillis() - this.lastFixTime > this.interval) {
                  sendMessage(this.workerHandler, 2002, null, 0L);
               }

               // Cell changes trigger a report so uploads follow the serving cell even without GPS
               // movement.
               if(changed) {
                  this.reportLocation();
               }

               new StringBuilder(decodeString18("").intern()).append(noSensor ? 1 : 0).append(decodeString18("").intern()).append(this.lastFixTime).append(decodeString18("").intern()).append(System.currentTimeMillis());
            }
         } catch (Throwable e) {
            ;
         }
      }

   }

   /**
    * Returns the constructor's state when non-zero; otherwise resets cached readings, installs the
    * listener and starts a worker thread, returning 0.
    */
   public final int start4(long interval, TencentLiteLocationListener listener, Looper looper) {
      if(this.state != 0) {
         return this.state;
      } else {
         this.reset();
         this.errorCode = 404;
         this.lastLocation = null;
         synchronized(this.lock) {
            this.locationListener = listener;
         }

         if(this.clientOptions != null && ClientOptions.getDefaultKey().equals(this.clientOptions.getSignature())) {
            this.clientOptions.start();
         }

         this.interval = interval;
         // Timeout is at least 8 s: interval 5000 gives 8000, interval 20000 gives 20000.
         this.clientOptions.timeout = Math.max(interval, 8000L);
         if(Looper.myLooper() == null) {
            Looper.prepare();
         }

         // The session handler is reused and emptied if it already runs on the given looper,
         // otherwise replaced.
         if(this.handler == null) {
            this.handler = new SessionRecord(this, looper);
         } else {
            this.handler.removeCallbacksAndMessages(null);
            if(this.handler.getLooper() != looper) {
               this.handler = new SessionRecord(this, looper);
            }
         }

         // Tears down any previous run, so the check below always finds no live worker thread and
         // creates a new one.
         this.stop();

         try {
            if(this.handlerThread == null || !this.handlerThread.isAlive()) {
               this.handlerThread = new HandlerThread(decodeString18("").intern());
               // getLooper waits until the started thread has prepared its looper.
               this.handlerThread.start();
               Looper workerLooper = null;
               if(this.handlerThread != null) {
                  workerLooper = this.handlerThread.getLooper();
               }

               if(workerLooper != null) {
                  this.workerHandler = new WorkerHandler(this, workerLooper);
                  // run() is the worker thread's first task.
                  this.workerHandler.post(this);
               }
            }
         } catch (Throwable e) {
            ;
         }

         return 0;
      }
   }

   /**
    * Order: providers first, then the logger flush, receiver, watchdog and finally the worker
    * thread. The session handler is left in place.
    */
   public final void stop() {
      CellInfoMonitor.cellUnavailable = false;
      stopProvider(this.gpsProvider);
      stopProvider(this.legacyCellProvider);
      stopProvider(this.cellProvider);
      stopProvider(this.wifiProvider);
      stopProvider(this.logProvider);
      WifiLogger.getInstance().flush();

      try {
         // Throws if the receiver was never registered, e.g. when start4 calls stop before run()
         // has executed; that is swallowed.
         this.source.context.unregisterReceiver(this.networkReceiver);
      } catch (Throwable e) {
         ;
      }

      if (this.watchdog != null) {
         this.watchdog.stop();
      }

      if (this.handlerThread != null && this.handlerThread.isAlive()) {
         // Pending worker messages such as 2001 and 2002 are dropped before the thread quits.
         if (this.workerHandler != null) {
            this.workerHandler.removeCallbacksAndMessages(null);
            this.workerHandler = null;
         }

         this.handlerThread.quit();
         this.handlerThread = null;
      }

   }

   @Override
   public final void run() {
      // Read once into a local so stop() nulling the field does not affect the rest of this run.
      Handler worker = this.workerHandler;
      if (worker != null) {
         Watchdog watchdog = this.watchdog;
         // The watchdog is started only once per stop; it is given the worker handler and runs on
         // the host executor.
         if (watchdog != null && !watchdog.running) {
            watchdog.running = true;
            watchdog.taskQueue.clear();
            watchdog.handler = worker;
            watchdog.host.executor.execute(watchdog);
            watchdog.lastStartTime = SystemClock.elapsedRealtime();
         }

         startProvider(this.wifiProvider, worker);
         startProvider(this.legacyCellProvider, worker);
         startProvider(this.cellProvider, worker);
         startProvider(this.gpsProvider, worker);
         // ScanTask runs on the worker thread three seconds after providers start.
         worker.postDelayed(new ScanTask(this, worker), 3000L);
         if (this.wifiProvider != null) {
            this.wifiProvider.scanInterval = this.clientOptions.timeout;
         }

         try {
            IntentFilter filter = new IntentFilter(decodeString18("").intern());
            // Passing the worker handler as scheduler makes onReceive run on the worker thread.
            this.source.context.registerReceiver(this.networkReceiver, filter, null, worker);
         } catch (Throwable e) {
            ;
         }
      }

   }

   /**
    * Clearing lastFixTime to 0 disables the staleness test in the cell branch until it is set
    * again.
    */
   public final void reset() {
      this.gpsFix = null;
      this.cellInfo = null;
      this.wifiScan = null;
      this.previousScan = null;
      this.lastFixTime = 0L;
      Result.counter = 0;
   }

   static {
      // Entries for the codes 0, 1, 2 and 404 that errorCode takes.
      statusStrings.put(0, decodeString18("").intern());
      statusStrings.put(1, decodeString18("").intern());
      statusStrings.put(2, decodeString18("").intern());
      statusStrings.put(404, decodeString18("").intern());
   }
}
