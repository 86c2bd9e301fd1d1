/*
 * Tracks the phone's serving cell, signal strength and service state for a location provider.
 * onStart builds a CellEventHandler on the caller's looper and registers a CellStateListener,
 * which passes each telephony callback back through the static accessors below. Changed cells and
 * large signal swings are stored and trigger message 2, at most once every two seconds.
 * Service-state changes become a status code passed to dispatchStatus. onStop unregisters the
 * listener and drops the handler, so later messages are ignored until the next onStart. Static
 * helpers also read cells, parse the operator code and validate cell identifiers without a running
 * monitor.
 */
package app.locate.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import c.t.maploc.lite.tsa.CellSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CellInfoMonitor extends ProviderBase {

    private TelephonyManager telephonyManager = null;
    private int phoneType = TelephonyManager.PHONE_TYPE_NONE;
    /**
     * Last cell accepted by isCellChanged; the next callback is compared against it, and onStop
     * clears it.
     */
    private CellLocation cellLocation = null;
    /**
     * Last signal reading that passed isSignalChanged, not the latest one received, so small
     * drifts are measured against this baseline.
     */
    private SignalStrength signalStrength = null;
    /**
     * Kept across onStop, so after a restart a service-state callback is published only if its
     * state code differs from the last one seen.
     */
    private ServiceState serviceState = null;
    /**
     * Despite the name, this becomes true once publishState has run; CellStateListener reads it so
     * that a cell callback publishes the service state only until the first publish after onStart.
     */
    private boolean pendingUpdate = false;

    /**
     * Null while stopped; sendMessage then drops messages silently.
     */
    private Handler handler = null;

    /**
     * Wall-clock milliseconds of the last message 2; reset to zero in onStart so the first request
     * after starting always passes the two-second throttle.
     */
    private long lastUpdateTime = 0L;

    private final PhoneStateListener listener2 = new CellStateListener(this);

    // Set when a ready SIM yields no usable cell location
    public static boolean cellUnavailable = false;

    public CellInfoMonitor(CellSource cellSource, LocationStrategy cellCallback) {
        super(cellSource, cellCallback);
        telephonyManager = cellSource.telephonyManager;
    }

    /**
     * Returns the CDMA base-station id or the GSM cell id, and -1 for any other location type or
     * if the getter throws; callers treat values below zero as no cell.
     */
    private static int getCellId(CellLocation cellLocation) {
        try {
            if (cellLocation instanceof CdmaCellLocation) {
                return ((CdmaCellLocation) cellLocation).getBaseStationId();
            } else if (cellLocation instanceof GsmCellLocation) {
                return ((GsmCellLocation) cellLocation).getCid();
            }
        } catch (Throwable ignored) {

        }

        return -1;
    }

    /**
     * A non-GSM location makes the cast throw, which is caught and gives false; only a GSM cell
     * with both cid and lac equal to zero counts as empty.
     */
    private static boolean isEmptyGsmCell(CellLocation cell) {
        try {
            final GsmCellLocation gsmCellLocation = (GsmCellLocation) cell;
            if (gsmCellLocation.getCid() == 0 && gsmCellLocation.getLac() == 0) {
                return true;
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }

    /**
     * Returns true only for a new, valid-looking cell that differs from the stored one. Cells are
     * compared by cid (GSM) or base-station id (CDMA) alone, so a GSM cell with cid 100 that moves
     * from lac 5 to lac 6 is not a change. A different location class, or no stored cell, counts
     * as different.
     */
    private boolean isCellChanged(CellLocation newCell) {
        if (newCell != null) {
            try {
                if (newCell instanceof GsmCellLocation) {
                    final GsmCellLocation gsmCellLocation = (GsmCellLocation) newCell;
                    // A GSM location with both ids zero or negative is a placeholder and is
                    // rejected before any comparison.
                    if (gsmCellLocation.getCid() <= 0 && gsmCellLocation.getLac() <= 0) {
                        return false;
                    }
                }
            } catch (Throwable ignored) {

            }

            // Also rejects a zero id and the -1 that getCellId returns for unknown types or
            // failures.
            if (getCellId(newCell) > 0) {
                boolean sameCell = false;
                CellLocation current = cellLocation;
                if (current != null && newCell != null && current.getClass() == newCell.getClass()) {
                    if (current instanceof GsmCellLocation) {
                        final GsmCellLocation gsmCellLocation = (GsmCellLocation) current;
                        final GsmCellLocation gsmCellLocation2 = (GsmCellLocation) newCell;
                        sameCell = gsmCellLocation.getCid() == gsmCellLocation2.getCid();
                    } else if (current instanceof CdmaCellLocation) {
                        final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) current;
                        final CdmaCellLocation cdmaCellLocation2 = (CdmaCellLocation) newCell;
                        sameCell = cdmaCellLocation.getBaseStationId() == cdmaCellLocation2.getBaseStationId();
                    }
                }

                if (!sameCell) {
                    // If no record can be built the change is still accepted; otherwise the record
                    // must pass isValidCell.
                    final CellInfo2 cellRecord = CellInfo2.fromCellLocation(telephonyManager, newCell, null);
                    return cellRecord == null || isUsable(cellRecord);
                }
            }
        }

        return false;
    }

    public static boolean isUsable(CellInfo2 cellRecord) {
        return cellRecord != null && isValidCell(cellRecord.radioType, cellRecord.mcc, cellRecord.mnc, cellRecord.lac, cellRecord.cid);
    }

    /**
     * Fills mccAndMnc[0] and [1] from the first five characters of the network operator string;
     * for example "12345" gives 123 and 45, and a sixth digit is ignored. The array needs at least
     * two slots.
     */
    public static void parseOperator(TelephonyManager telephonyManager, int[] mccAndMnc) {
        String networkOperator = null;
        if (telephonyManager != null) networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() >= 5) {
            try {
                mccAndMnc[0] = Integer.parseInt(networkOperator.substring(0, 3));
                mccAndMnc[1] = Integer.parseInt(networkOperator.substring(3, 5));
                return;
            } catch (Throwable ignored) {

            }
        }

        // Reached when the manager is null, the string is shorter than five characters or a parse
        // fails.
        mccAndMnc[0] = 460;
        mccAndMnc[1] = 0;
    }

    /**
     * CDMA cells allow lac from 0 to 65535 and cid from 1 to 65535; every other radio type needs
     * lac from 1 to 65534 and a positive cid that is not one of a few excluded values. For example
     * lac 0 with cid 7 passes for CDMA but fails for GSM. mcc and mnc only need to be
     * non-negative.
     */
    public static boolean isValidCell(int radioType, int mcc, int mnc, int lac, int cid) {
        return radioType == TelephonyManager.PHONE_TYPE_CDMA ? (mcc >= 0 && mnc >= 0 && lac >= 0 && lac <= 65535 && cid > 0 && cid <= 65535 && (mnc != 0 || lac != 0 || cid != 0))
                : (mcc >= 0 && mnc >= 0 && lac > 0 && lac < 65535 && cid != Integer.MAX_VALUE && cid != 268435455 && cid != 50594049 && cid != 65535 && cid > 0 && cid != 65535 && cid > 0);
    }

    /**
     * Never returns null: a missing manager or a failing call gives an empty list.
     */
    public static List getNeighboringCells(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString("").intern());
        if (telephonyManager != null) {
            try {
                return telephonyManager.getNeighboringCellInfo();
            } catch (Throwable e) {

            }
        }

        return Collections.emptyList();
    }

    /**
     * Keeps only cells the device is registered on, converted to CellInfo2 records. Returns null,
     * not an empty list, when the manager is missing, the platform returns null or the call
     * throws, so callers must handle both null and empty.
     */
    @SuppressLint("NewApi")
    public static List getAllRegisteredCells(TelephonyManager telephonyManager) {
        if (telephonyManager != null) {
            try {
                List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
                if (cellInfo != null) {
                    List<CellInfo2> cellRecords = new ArrayList<>();
                    for (CellInfo cell : cellInfo) {
                        if (cell.isRegistered()) {
                            final CellInfo2 record = CellInfo2.fromCellInfo(telephonyManager, cell);
                            cellRecords.add(record);
                        }
                    }

                    return cellRecords;
                }
            } catch (Throwable ignored) {

            }
        }

        return null;
    }

    /**
     * Besides returning the current cell location, refreshes cellUnavailable: with a ready SIM and
     * a subscriber id, the flag is true when the location is null, an all-zero GSM cell or has a
     * negative id, unless the setting read by isFlagSettingOn is on. Any exception sets the flag
     * and falls through to an empty location; a missing manager returns an empty location and
     * leaves the flag alone.
     */
    public static CellLocation fetchCellLocation(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString("").intern());
        if (telephonyManager != null) {
            try {
                final CellLocation cellLocation = telephonyManager.getCellLocation();
                final boolean simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                final boolean hasSubscriberId = hasSubscriberId(telephonyManager);
                if (simReady && hasSubscriberId) {
                    cellUnavailable = (cellLocation == null || isEmptyGsmCell(cellLocation) || getCellId(cellLocation) < 0) && !isFlagSettingOn(context);
                }
                return cellLocation;
            } catch (Throwable throwable) {
                cellUnavailable = true;
            }
        }

        return CellLocation.getEmpty();
    }

    /**
     * True only when the setting reads exactly 1; a missing setting or any error gives false.
     * Below API 17 the value comes from Settings.System, from then on from Settings.Global.
     */
    @SuppressLint("NewApi")
    private static boolean isFlagSettingOn(Context context) {
        boolean settingOn = false;
        try {
            if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(context.getContentResolver(), decodeString("").intern()) == 1 : Settings.Global.getInt(context.getContentResolver(), decodeString("").intern()) == 1)) {
                return false;
            }
            settingOn = true;

        } catch (Throwable ignored) {

        }

        return settingOn;
    }

    /**
     * Defaults to true when getSubscriberId throws, so a read failure does not block the
     * cellUnavailable check.
     */
    private static boolean hasSubscriberId(TelephonyManager telephonyManager) {
        boolean hasId = true;
        try {
            hasId = !TextUtils.isEmpty(telephonyManager.getSubscriberId());
        } catch (Throwable ignored) {
        }

        return hasId;
    }

    /**
     * GSM compares signal strength values and CDMA compares dBm; other phone types, or an
     * exception, give 0.
     */
    private static int signalDifference(int phoneType, SignalStrength signalStrength, SignalStrength signalStrength2) {
        try {
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                return signalStrength.getGsmSignalStrength() - signalStrength2.getGsmSignalStrength();
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                return signalStrength.getCdmaDbm() - signalStrength2.getCdmaDbm();
            }

        } catch (Throwable throwable) {

        }
        return 0;
    }

    /**
     * A null on either side always counts as a change. GSM needs a difference above 3, so 10 then
     * 14 is a change but 10 then 13 is not; CDMA needs more than 6, so -90 then -95 is not. Other
     * phone types never count as changed once both readings exist.
     */
    public static boolean isSignalChanged(int phoneType, SignalStrength oldSignal, SignalStrength newSingal) {
        if (oldSignal == null || newSingal == null) return true;
        int signalDifference = signalDifference(phoneType, oldSignal, newSingal);
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            return Math.abs(signalDifference) > 3;
        } else return phoneType == TelephonyManager.PHONE_TYPE_CDMA && Math.abs(signalDifference) > 6;
    }

    @Override
    public final void onStart(Handler handler) {
        this.lastUpdateTime = 0L;
        // Created before sendMessage(1), which silently drops messages while the handler is null.
        this.handler = new CellEventHandler(this, handler.getLooper(), (byte) 0);
        // message codes are handled by CellEventHandler
        sendMessage(1);
        this.pendingUpdate = false;
        listenTo(PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        try {
            // Read after listening starts; a callback arriving first sees the previous value,
            // PHONE_TYPE_NONE on the first start.
            this.phoneType = telephonyManager != null ? telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onStop() {
        // Stops telephony callbacks, then clears queued messages; with the handler null, any later
        // sendMessage does nothing.
        listenTo(PhoneStateListener.LISTEN_NONE);

        final Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        // Clearing these makes the first cell and signal callbacks after a restart count as
        // changes; serviceState is kept.
        this.cellLocation = null;
        this.signalStrength = null;
    }

    /**
     * Registration failures are swallowed, so a monitor without telephony access simply receives
     * no callbacks.
     */
    private void listenTo(int events) {
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(listener2, events);
            }
        } catch (Throwable throwable) {
        }
    }

    private void sendMessage(int code) {
        final Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(code).sendToTarget();
        }
    }

    @Override
    public final String getName() {
        return decodeString("").intern();
    }

    // Decodes an obfuscated string constant
    private static String decodeString(String s) {
        // Each character is transformed by its position modulo 4: XOR with one of three constants
        // for positions 0 to 2, bitwise NOT for position 3; the char cast keeps only the low 16
        // bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x49fec));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c379f6));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x468d474f));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Maps the service state to 1 for in service, 0 for out of service and -1 for any other or a
     * null state, then forces 0 when the isFlagSettingOn setting is on, telephony is unavailable,
     * the SIM is not ready or reading it throws. For example an in-service state with no ready SIM
     * reports 0. The result goes to dispatchStatus with code 2.
     */
    public static void reportServiceState(ServiceState serviceState, ProviderBase providerBase) {
        int serviceStatus = -1;
        if (serviceState != null) {
            if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                serviceStatus = 1;
            } else if (serviceState.getState() != ServiceState.STATE_OUT_OF_SERVICE) {
                serviceStatus = -1;
            } else {
                serviceStatus = 0;
            }
        }
        CellSource engine = providerBase.getEngine();
        boolean isOn = isFlagSettingOn(engine.context);
        boolean simReady = false;
        try {
            if (!engine.isTelephonyAvailable() || engine.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                simReady = false;
            } else {
                simReady = true;
            }
        } catch (Throwable throwable) {
            simReady = false;
        }

        int status = serviceStatus;
        if (isOn) {
            status = 0;
        } else if (!simReady) {
            status = 0;
        }

        providerBase.dispatchStatus(2, status);
    }

    /**
     * The static accessors below give CellStateListener access to this monitor's private fields
     * and methods.
     */
    public static int getPhoneType(CellInfoMonitor owner) {
        return owner.phoneType;
    }

    /**
     * Only while running; marks the state as reported before passing the current serviceState to
     * reportServiceState.
     */
    public static void publishState(CellInfoMonitor monitor) {
        if (monitor.running) {
            monitor.pendingUpdate = true;
            reportServiceState(monitor.serviceState, monitor);
        }
    }

    /**
     * After a message at 10000 ms, a call at 12000 is dropped because the gap must exceed 2000,
     * while one at 12001 posts message 2. Calls while not running do nothing.
     */
    public static void requestUpdate(CellInfoMonitor monitor) {
        if (monitor.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - monitor.lastUpdateTime > 2000) {
                monitor.lastUpdateTime = currentTimeMillis;
                monitor.sendMessage(2);
            }
        }
    }

    public static boolean isStateReported(CellInfoMonitor monitor) {
        return monitor.pendingUpdate;
    }

    public static boolean checkCellChanged(CellInfoMonitor monitor, CellLocation cellLocation) {
        return monitor.isCellChanged(cellLocation);
    }

    public static CellLocation setCellLocation(CellInfoMonitor monitor, CellLocation cellLocation) {
        monitor.cellLocation = cellLocation;
        return cellLocation;
    }

    public static CellLocation getCellLocation(CellInfoMonitor monitor) {
        return monitor.cellLocation;
    }

    public static SignalStrength getSignalStrength(CellInfoMonitor monitor) {
        return monitor.signalStrength;
    }

    public static SignalStrength setSignalStrength(CellInfoMonitor monitor, SignalStrength signalStrength) {
        monitor.signalStrength = signalStrength;
        return signalStrength;
    }

    public static ServiceState getServiceState(CellInfoMonitor monitor) {
        return monitor.serviceState;
    }

    public static ServiceState setServiceState(CellInfoMonitor monitor, ServiceState serviceState) {
        monitor.serviceState = serviceState;
        return serviceState;
    }

    public static TelephonyManager getTelephonyManager(CellInfoMonitor owner) {
        return owner.telephonyManager;
    }

    public static Handler getHandler(CellInfoMonitor monitor) {
        return monitor.handler;
    }

    /**
     * Feeds a cell location through the listener's normal path, so it is filtered and throttled
     * like a system callback.
     */
    public static void dispatchCellLocation(CellInfoMonitor source, CellLocation cellLocation) {
        source.listener2.onCellLocationChanged(cellLocation);
    }
}
