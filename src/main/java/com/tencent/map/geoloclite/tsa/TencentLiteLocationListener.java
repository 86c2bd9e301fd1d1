package com.tencent.map.geoloclite.tsa;

import app.locate.engine.LocationResult;

/** Receives the location engine's results and status changes on the looper given at start. */
public interface TencentLiteLocationListener {
    /** A location (or the empty result) with its status: 0 ok, 1 request failed, 2 no scan input, 404 none yet. */
    void onLocationChanged(LocationResult location, int status, String reason);

    /** A provider's status changed (Wi-Fi: 1, cell: 2 as the engine reports them). */
    void onStatusUpdate(String provider, int status, String description);
}
