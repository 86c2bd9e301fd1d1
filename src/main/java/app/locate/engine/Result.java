/*
 * Holds the inputs of one location request and turns them into its JSON body. Each construction
 * takes the next value of the static counter as its index, so only the first request after counter
 * was set to 0 is primary.
 */
package app.locate.engine;

import android.location.Location;
import android.net.wifi.ScanResult;

import c.t.maploc.lite.tsa.CellSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One location request: the Wi-Fi scan, the serving cell and a recent GPS fix it is built from.
 * buildPayload gives the JSON the sender compresses and posts.
 */
public final class Result {
    /** Requests built since the controller's last reset. */
    public static int counter = 0;

    public final ScanSnapshot wifiScan;
    public final CellInfo2 cell;
    public final GpsFix gps;
    private final int index;

    public Result(ScanSnapshot wifiScan, CellInfo2 cell, GpsFix gps) {
        this.wifiScan = wifiScan;
        this.cell = cell;
        this.gps = gps;
        // Post-increment: the first Result made while counter is 0 gets index 0, the next one gets
        // 1.
        this.index = counter++;
    }

    /** The first request of a session. */
    public final boolean isPrimary() {
        return index == 0;
    }

    public final String buildPayload(CellSource source, boolean force) {
        try {
            JSONObject request = new JSONObject();
            ClientOptions options = source.options;
            request.put("app", options.packageName);
            request.put("version", options.versionName);
            request.put("imei", options.getImei());
            request.put("imsi", options.getImsi());
            request.put("force", force);
            JSONArray wifis = new JSONArray();
            // Missing inputs give empty arrays, not absent keys: with no scan, wifis is []; a scan
            // of two access points gives two objects of mac and rssi.
            if (wifiScan != null) {
                for (Object item : wifiScan.results) {
                    ScanResult scan = (ScanResult) item;
                    wifis.put(new JSONObject().put("mac", scan.BSSID).put("rssi", scan.level));
                }
            }
            request.put("wifis", wifis);
            JSONArray cells = new JSONArray();
            if (cell != null) {
                cells.put(new JSONObject().put("radio", cell.radioType).put("mcc", cell.mcc).put("mnc", cell.mnc)
                        .put("lac", cell.lac).put("cid", cell.cid).put("rss", cell.signalDbm));
            }
            request.put("cells", cells);
            // Unlike wifis and cells, the gps key is left out entirely when there is no fix.
            if (gps != null) {
                Location location = gps.location;
                request.put("gps", new JSONObject().put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude()).put("accuracy", location.getAccuracy())
                        .put("time", gps.time));
            }
            return request.toString();
        } catch (Throwable e) {
            // Any failure, such as a JSON error or an entry that is not a ScanResult, yields null
            // instead of a partial body.
            return null;
        }
    }
}
