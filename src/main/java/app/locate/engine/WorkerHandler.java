package app.locate.engine;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds location requests and queues them on the Watchdog, decodes the
 * responses it sends back, and reports failures.
 */
public final class WorkerHandler extends Handler {

    private LocationController engine;

    // Consecutive invalid request payloads
    private int failCount = 0;

    // Time of the last forced refresh
    private long lastAttemptTime = 0L;

    // Whether the next payload is built as a forced refresh
    private boolean forceRefresh = false;

    public WorkerHandler(LocationController engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2001:
                // Unless in immediate mode or status 2, refresh the scan and respect the request interval
                if (!LocationController.isRunning(engine) && LocationController.getErrorCode(engine) != 2) {
                    if (LocationController.getWifiProvider(engine) != null) {
                        LocationController.getWifiProvider(engine).performScan();
                    }

                    // The interval is at least 4 seconds
                    long maxInterval = Math.max(LocationController.getInterval(engine), 4000L);

                    // Too early for the next request, exit
                    if (System.currentTimeMillis() - LocationController.getLastFixTime(engine) < maxInterval) {
                        return;
                    }
                }
                // fall through

            case 2002:
                // Remove pending requests
                removeMessages(2002);

                // No request available, report status 2
                Result currentRequest = LocationController.buildResult(engine);
                if (currentRequest == null) {
                    reportStatus(2);
                    return;
                }

                long nowMs = System.currentTimeMillis();

                // Force a refresh at most once a minute
                if (currentRequest.isPrimary() && nowMs - this.lastAttemptTime > 60000L) {
                    forceRefresh = true;
                    this.lastAttemptTime = nowMs;
                } else {
                    forceRefresh = false;
                }

                String payloadJson = currentRequest.buildPayload(LocationController.getConfig(engine), forceRefresh);
                if (!isValidPayload(payloadJson)) {
                    failCount++;
                    // After 2 consecutive invalid payloads, report status 2
                    if (failCount >= 2) {
                        reportStatus(2);
                        failCount = 0;
                    }

                    return;
                }

                failCount = 0;

                // Compress the payload and queue it on the Watchdog
                Watchdog watchdog = LocationController.getWatchdog(engine);
                try {
                    byte[] compressed = Watchdog.compress(payloadJson.getBytes(decode("").intern()));
                    String tag = XorAesCipher.xorWithKey(compressed) == null ? Watchdog.makeTag(0) : Watchdog.makeTag(1);
                    LocateTask task = new LocateTask(compressed, tag, currentRequest);
                    task.payloadText = payloadJson;
                    boolean taskAccepted = false;
                    long offerStart = SystemClock.elapsedRealtime();
                    if (LocateTask.getData(task) != null) {
                        taskAccepted = watchdog.taskQueue.offer(task);
                    }
                    if (taskAccepted) {
                        watchdog.lastOfferTime = offerStart;
                    } else {
                        // Queue full: drop pending tasks and queue this one
                        watchdog.taskQueue.clear();
                        watchdog.taskQueue.offer(task);
                        StringBuilder logMsg = new StringBuilder(decode("").intern());
                        logMsg.append(decode("").intern());
                        logMsg.append(decode("").intern());
                    }
                } catch (Throwable t) {
                    t.getMessage();
                }
                return;

            case 2003:
                // A response arrived, cancel the failure message
                removeMessages(2004);

                Pair<Object, LocateTask> pair = (Pair<Object, LocateTask>) msg.obj;
                String decodedResponse = pair.first.toString();
                LocateTask responseTask = pair.second;
                Result callback = (Result) responseTask.request;

                LocationController.setPreviousScan(engine, callback.wifiScan);

                // Tag of the resulting record
                String locationTag = callback.isPrimary() ? decode("").intern() : decode("").intern();

                // Decode the response into a result
                LocationRecordBuilder recordBuilder = new LocationRecordBuilder();
                recordBuilder.recordId = decodedResponse;
                recordBuilder.tag = locationTag;
                LocationResult rawRec = recordBuilder.build();

                // Undecodable response, report status 404
                if (rawRec == LocationResult.EMPTY) {
                    reportStatus(404);
                    return;
                }

                // Notify unless muted; complete results are always notified
                if (!LocationController.hasRecentGpsFixFor(engine) || rawRec.isComplete()) {
                    if (!rawRec.isComplete()) {
                        LocationResult.complete(rawRec);
                    }

                    LocationController.updateLocationFor(engine, 0, rawRec);
                }

                // Store latest notify time
                LocationController.setLastFixTime(engine, System.currentTimeMillis());

                // Keep the result
                LocationController.setPendingLocation(engine, rawRec);
                return;

            case 2004:
                // Request failed, report status 1
                reportStatus(1);

                LocationController.setLastFixTime(engine, -1L);
                return;

            case 2005:
                // Reset and request again
                engine.reset();
                sendEmptyMessage(2002);
                return;
        }
    }

    // Reports the last known fix if one exists, otherwise the given status
    private void reportStatus(int health) {
        Location latestLoc = LocationController.getGpsProvider(engine) != null ? LocationController.getGpsProvider(engine).getLastLocation() : GpsFix.EMPTY_LOCATION;

        // A known fix exists and nothing has been reported yet: report it
        if (latestLoc != GpsFix.EMPTY_LOCATION && LocationController.getLastFixTime(engine) == 0L) {
            LocationRecordBuilder builder = new LocationRecordBuilder();
            builder.tag = decode("").intern();
            LocationResult result = builder.withLocation(latestLoc).build();
            result.setLocation(latestLoc);

            if (!LocationController.hasRecentGpsFixFor(engine)) {
                LocationController.updateLocationFor(engine, 0, result);
            }
        } else {
            // Report the status unless a good fix was delivered within the last minute
            if (LocationController.getErrorCode(engine) != 0 || LocationController.getLastLocation(engine) == null
                    || System.currentTimeMillis() - LocationController.getLastLocation(engine).getTime() >= 60000L) {
                LocationController.updateLocationFor(engine, health, LocationResult.EMPTY);
            }
        }
    }

    // A payload is valid if it is JSON and contains the marker text or one of two non-empty arrays
    private static boolean isValidPayload(String payloadJson) {
        boolean valid = false;

        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject payload = new JSONObject(payloadJson);

                if (payloadJson.contains(decode("").intern())) {
                    return true;
                }

                JSONArray wifiInfo = payload.optJSONArray(decode("").intern());
                if (wifiInfo != null && wifiInfo.length() > 0) {
                    return true;
                }

                JSONArray cellInfo = payload.optJSONArray(decode("").intern());
                if (cellInfo != null && cellInfo.length() > 0) {
                    return true;
                }
            } catch (Throwable t) {
                return false;
            }
        }

        return valid;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4fd9e));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59e17a51));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb0247002));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
