/*
 * Builds a snapshot of one serving cell, from either the newer CellInfo API or the legacy
 * CellLocation/SignalStrength API, and turns it and its neighbor cells into record text. The
 * private constructor means the two static factories are the only way to get an instance, and both
 * catch any Throwable and return whatever fields were filled before it. Operator codes come from
 * CellInfoMonitor.parseOperator through fillMccMnc. toLogString keeps only the cells that
 * CellInfoMonitor.isUsable and isValidCell accept, and formats each one with buildRecordString.
 * The neighbor list is written by setNeighbors and read by getNeighbors, both under this object's
 * lock.
 */
package app.locate.engine;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Radio type, MCC, MNC, LAC, CID, signal power (dBm),
 * latitude (1/4 arcsecond), longitude (1/4 arcsecond), and timestamp.
 */
public final class CellInfo2 extends LocationEvent {

    /**
     * Set to 2 for CDMA and to 1 for GSM, WCDMA and LTE; it stays 0 when no branch matches or a
     * factory fails before setting it.
     */
    public int radioType = 0;
    public int mcc = 0;
    public int mnc = 0;
    public int lac = 0;
    public int cid = 0;
    public int signalDbm = 0;
    /**
     * Integer.MAX_VALUE means unknown; only the CDMA paths replace it, and buildRecordString
     * prints coordinates only when both latitude and longitude differ from it.
     */
    private int latitude = Integer.MAX_VALUE;
    private int longitude = Integer.MAX_VALUE;
    /**
     * Fixed when the object is built; only toString reports it.
     */
    private final long createdAt = System.currentTimeMillis();
    /**
     * Expected to hold NeighboringCellInfo elements, which toLogString casts to; it stays null
     * until setNeighbors or getNeighbors assigns it.
     */
    private List neighbors;

    private CellInfo2() {
        // Prevents instantiation from outside.
    }

    /**
     * Returns null only for a null cellInfo; a subtype not matched below returns an object with
     * radioType 0 and zeroed fields.
     */
    @SuppressLint("NewApi")
    public static CellInfo2 fromCellInfo(TelephonyManager telephonyManager, CellInfo cellInfo) {
        if (cellInfo == null) return null;

        CellInfo2 cellInfo2 = new CellInfo2();
        try {
            if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cell = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentity = cell.getCellIdentity();
                cellInfo2.radioType = 2;
                // CDMA takes the MCC from the operator, but the next line replaces the MNC with
                // the system id.
                cellInfo2.fillMccMnc(telephonyManager);
                cellInfo2.mnc = cellIdentity.getSystemId();
                cellInfo2.lac = cellIdentity.getNetworkId();
                cellInfo2.cid = cellIdentity.getBasestationId();
                cellInfo2.latitude = cellIdentity.getLatitude();
                cellInfo2.longitude = cellIdentity.getLongitude();
                int dbm = cell.getCellSignalStrength().getDbm();
                // Any reading outside the open range (-110, -40) becomes -88: -115 and -40 both
                // give -88, while -75 is kept.
                if (dbm <= -110 || dbm >= -40) dbm = -88;
                cellInfo2.signalDbm = dbm;
            } else if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                cellInfo2.radioType = 1;
                CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
                cellInfo2.lac = cellIdentity.getLac();
                cellInfo2.cid = cellIdentity.getCid();
                cellInfo2.mcc = cellIdentity.getMcc();
                cellInfo2.mnc = cellIdentity.getMnc();
                int dbm = cellInfoGsm.getCellSignalStrength().getDbm();
                if (dbm <= -110 || dbm >= -40) dbm = -88;
                cellInfo2.signalDbm = dbm;
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                cellInfo2.radioType = 1;
                CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
                cellInfo2.lac = cellIdentity.getLac();
                cellInfo2.cid = cellIdentity.getCid();
                cellInfo2.mcc = cellIdentity.getMcc();
                cellInfo2.mnc = cellIdentity.getMnc();
                int dbm = cellInfoWcdma.getCellSignalStrength().getDbm();
                if (dbm <= -110 || dbm >= -40) dbm = -88;
                cellInfo2.signalDbm = dbm;
            } else if (cellInfo instanceof CellInfoLte) {
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                cellInfo2.radioType = 1;
                CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
                // For LTE, lac holds the tracking area code and cid the cell identity.
                cellInfo2.lac = cellIdentity.getTac();
                cellInfo2.cid = cellIdentity.getCi();
                cellInfo2.mcc = cellIdentity.getMcc();
                cellInfo2.mnc = cellIdentity.getMnc();
                int dbm = cellInfoLte.getCellSignalStrength().getDbm();
                if (dbm <= -110 || dbm >= -40) dbm = -88;
                cellInfo2.signalDbm = dbm;
            }
        } catch (Throwable t) {
            // ignore
        }
        return cellInfo2;
    }

    /**
     * Returns null if either argument is null; operator MCC/MNC are filled first, so a later
     * failure still leaves them set.
     */
    public static CellInfo2 fromCellLocation(TelephonyManager telephonyManager, CellLocation location, SignalStrength signalStrength) {
        if ((telephonyManager == null) || (location == null)) return null;
        CellInfo2 cellInfo2 = new CellInfo2();

        try {
            cellInfo2.fillMccMnc(telephonyManager);

            if (location instanceof CdmaCellLocation) {
                CdmaCellLocation loc = (CdmaCellLocation) location;
                cellInfo2.radioType = 2;
                cellInfo2.mnc = loc.getSystemId();
                cellInfo2.lac = loc.getNetworkId();
                cellInfo2.cid = loc.getBaseStationId();
                cellInfo2.latitude = loc.getBaseStationLatitude();
                cellInfo2.longitude = loc.getBaseStationLongitude();
                if (signalStrength == null) {
                    cellInfo2.signalDbm = -1;
                } else {
                    int dbm = signalStrength.getCdmaDbm();
                    cellInfo2.signalDbm = dbm;
                }
            } else {
                // Any non-CDMA location is cast here, so another subtype throws
                // ClassCastException, which is caught and leaves radioType 0.
                GsmCellLocation loc = (GsmCellLocation) location;
                cellInfo2.radioType = 1;
                cellInfo2.lac = loc.getLac();
                cellInfo2.cid = loc.getCid();
                // 99 is the standard "unknown" ASU value; other values convert as asu*2-113, e.g.
                // 20 gives -73, and -1 marks no reading.
                if (signalStrength == null || signalStrength.getGsmSignalStrength() == 99) {
                    cellInfo2.signalDbm = -1;
                } else {
                    cellInfo2.signalDbm = (signalStrength.getGsmSignalStrength() * 2) + -113;
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return cellInfo2;

    }

    /**
     * Appends fixed separators around the fields; the connection flag is added only when
     * hasConnectionStatus is true. Coordinates are divided by 14400 (quarter arcseconds per
     * degree), e.g. 518400 becomes 36.0 degrees, and both use the same format string.
     */
    private static String buildRecordString(int mcc, int mnc, int lac, int cid,
                                            int signalDbm, int latitude, int longitude, boolean isConnected,
                                            boolean hasConnectionStatus) {
        StringBuilder builder = new StringBuilder();

        builder.append(decodeString("").intern());
        builder.append(decodeString("").intern());
        builder.append(mcc);
        builder.append(decodeString("").intern());
        builder.append(mnc);
        builder.append(decodeString("").intern());
        builder.append(lac);
        builder.append(decodeString("").intern());
        builder.append(cid);
        builder.append(decodeString("").intern());
        builder.append(signalDbm);
        if (hasConnectionStatus) {
            builder.append(decodeString("").intern());
            builder.append(isConnected ? 1 : 0);
        }

        if (latitude != Integer.MAX_VALUE && longitude != Integer.MAX_VALUE) {
            builder.append(decodeString("").intern());
            String format = decodeString("").intern();
            Object val = latitude / 14400.0F;
            String formattedLatitude = String.format(format, val);
            builder.append(formattedLatitude);
            builder.append(decodeString("").intern());
            String formattedLongitude = String.format(format, longitude / 14400.0F);
            builder.append(formattedLongitude);
        }
        builder.append(decodeString("").intern());
        return builder.toString();
    }

    /**
     * Overwrites mcc and mnc only when parseOperator yields mcc > 0 and mnc >= 0; otherwise the
     * earlier values, 0 by default, stay.
     */
    private void fillMccMnc(TelephonyManager telephonyManager) {
        int[] mccMncArray = new int[2];
        CellInfoMonitor.parseOperator(telephonyManager, mccMncArray);
        if (mccMncArray[0] > 0 && mccMncArray[1] >= 0) {
            mcc = mccMncArray[0];
            mnc = mccMncArray[1];
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        // XORs each char with one of four constants picked by index mod 4; the char cast keeps the
        // low 16 bits, so the all-ones constant at index 3 flips every bit. Empty input returns an
        // empty string.
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2e911));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56d758d3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xee6b12a2));
                    break;
                case 3:
                    builder.append((char) (chars[i] ^ 4294967295L));
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * @return Cell key in the format "MccMncLacCid"
     */
    public final String getCellKey() {
        // Plain concatenation without separators, e.g. mcc 310, mnc 260, lac 4096, cid 12345 gives
        // "310260409612345".
        return "" + mcc + mnc + lac + cid;
    }

    /**
     * Builds the record string of this cell and its neighbor cells.
     */
    public final String toLogString(boolean isConnected) {
        // The serving cell is added only if isUsable accepts it. Neighbors are checked against the
        // serving cell's radioType, mcc and mnc. If the neighbor loop throws, the records added so
        // far are kept.
        List<String> copy = new ArrayList<>();

        if (CellInfoMonitor.isUsable(this)) {
            String usableCellRecord = buildRecordString(mcc, mnc, lac, cid, signalDbm, latitude, longitude, isConnected, true);
            copy.add(usableCellRecord);
        }

        // all neighbors
        try {
            List farCells = getNeighbors();
            for (Object neighbor : farCells) {
                NeighboringCellInfo neighborCell = (NeighboringCellInfo) neighbor;

                int neighborLac = neighborCell.getLac();
                int neighborCid = neighborCell.getCid();
                if (CellInfoMonitor.isValidCell(radioType, mcc, mnc, neighborLac, neighborCid)) {
                    // Converts neighbor RSSI in ASU to dBm as rssi*2-113, e.g. 15 gives -83.
                    int neighborSignalStrength = (neighborCell.getRssi() << 1) - 113;
                    int latitudeF = Integer.MAX_VALUE;
                    int longitudeF = Integer.MAX_VALUE;
                    // Neighbor records never carry coordinates or a connection flag.
                    String neighborRecord2 = buildRecordString(mcc, mnc, neighborLac, neighborCid, neighborSignalStrength, latitudeF, longitudeF, false, false);
                    copy.add(neighborRecord2);
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }

        // With no records the result is just the opening and closing parts; a separator goes only
        // between records.
        StringBuilder builder = new StringBuilder(decodeString("").intern());
        int listSize = copy.size();
        for (int i = 0; i < listSize; i++) {
            if (i > 0) {
                builder.append(decodeString("").intern());
            }

            builder.append(copy.get(i));
        }
        builder.append(decodeString("").intern());
        return builder.toString();
    }

    public final void setNeighbors(List farCells) {
        synchronized (this) {
            // The unmodifiable wrapper is a view over the caller's list, not a copy; null becomes
            // an empty list.
            List unmodifiableList = farCells != null ? Collections.unmodifiableList(farCells) : Collections.emptyList();
            neighbors = unmodifiableList;
        }
    }

    @Override
    public final String toString() {
        // Prints the raw latitude and longitude, so unknown coordinates appear as
        // Integer.MAX_VALUE.
        return new StringBuilder(decodeString("").intern())
                .append(radioType)
                .append(decodeString("").intern())
                .append(mcc)
                .append(decodeString("").intern())
                .append(mnc)
                .append(decodeString("").intern())
                .append(lac)
                .append(decodeString("").intern())
                .append(cid)
                .append(decodeString("").intern())
                .append(signalDbm)
                .append(decodeString("").intern())
                .append(latitude)
                .append(decodeString("").intern())
                .append(longitude)
                .append(decodeString("").intern())
                .append(createdAt)
                .append(decodeString("").intern())
                .toString();
    }

    private List getNeighbors() {
        synchronized (this) {
            // Replaces null with an empty list so that toLogString can iterate without a null
            // check.
            if (neighbors == null) {
                List emptyList = Collections.emptyList();
                neighbors = emptyList;
            }
            return neighbors;
        }
    }
}
