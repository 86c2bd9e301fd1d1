/*
 * Assembles a LocationResult, either newly created from recordId or copied from an existing
 * record, then applies the tag and the location set through withLocation. The inputs are public
 * fields plus one chained method, and build reads whatever has been set by then.
 */
package app.locate.engine;

import android.location.Location;

public final class LocationRecordBuilder {
    public String tag = decodeString("").intern();

    public String recordId;

    public LocationResult record;
    private Location location;

    // Decodes an obfuscated string constant
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x29ce2));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56bb8b68));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xabc0f765));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * recordId wins over record when both are set. If construction from recordId throws, the
     * shared EMPTY result is returned without the tag or location applied. The location stays null
     * unless withLocation was called.
     */
    public LocationResult build() {
        LocationResult locationRecord = null;
        if (recordId != null) {
            try {
                locationRecord = new LocationResult(recordId, (byte) 0);
            } catch (Throwable throwable) {
                new StringBuilder(decodeString("").intern()).append(throwable);
                return LocationResult.EMPTY;
            }

        } else {
            locationRecord = LocationResult.copyOf(record);
        }

        LocationResult.setLocation(LocationResult.setTag(locationRecord, tag), location);
        return locationRecord;
    }

    /**
     * Stores a copy, so later changes to the caller's Location do not alter the built result.
     */
    public LocationRecordBuilder withLocation(Location location) {
        this.location = new Location(location);
        return this;
    }
}
