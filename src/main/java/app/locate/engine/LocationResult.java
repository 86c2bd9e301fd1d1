package app.locate.engine;

import android.location.Location;

import org.json.JSONObject;

/**
 * A location handed to the listener: from a GPS fix or from the location server's answer.
 * The tag names where it came from (getProvider).
 */
public final class LocationResult {
    /** No location (failed or undecodable request). */
    public static final LocationResult EMPTY = new LocationResult();

    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    private String tag = "";
    private long time = System.currentTimeMillis();
    private boolean complete;

    private LocationResult() {
    }

    /** From the server's answer (JSON); the coordinates are read by GeoLocation. */
    public LocationResult(String json, byte marker) throws Exception {
        GeoLocation geo = new GeoLocation(new JSONObject(json));
        this.latitude = geo.latitude;
        this.longitude = geo.longitude;
        this.altitude = geo.altitude;
        this.accuracy = geo.accuracy;
    }

    public static LocationResult copyOf(LocationResult other) {
        LocationResult copy = new LocationResult();
        if (other != null) {
            copy.latitude = other.latitude;
            copy.longitude = other.longitude;
            copy.altitude = other.altitude;
            copy.accuracy = other.accuracy;
            copy.tag = other.tag;
            copy.time = other.time;
            copy.complete = other.complete;
        }
        return copy;
    }

    public static LocationResult setTag(LocationResult result, String tag) {
        result.tag = tag;
        return result;
    }

    public static LocationResult setLocation(LocationResult result, Location location) {
        if (location != null) {
            result.setLocation(location);
        }
        return result;
    }

    /** Takes the coordinates and time of a GPS location. */
    public final void setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        this.time = location.getTime();
    }

    /** Marks a result as complete: it is delivered even while a recent GPS fix mutes network results. */
    public static void complete(LocationResult result) {
        result.complete = true;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final String getProvider() {
        return tag;
    }

    public final long getTime() {
        return time;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final float getAccuracy() {
        return accuracy;
    }
}
