/*
 * Receives telephony callbacks for the CellInfoMonitor it was created with and feeds them back
 * through that monitor's static accessors. Each callback ignores null input and keeps a new value
 * only when it differs enough from the stored one. It then asks for a throttled update or
 * republishes the service state.
 */
package app.locate.engine;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public final class CellStateListener extends PhoneStateListener {
    private CellInfoMonitor owner = null;

    public CellStateListener(CellInfoMonitor owner) {
        this.owner = owner;
    }

    // Decodes an obfuscated string constant
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3c008));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58480226));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xfb0b354));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * A changed cell is stored and requests an update; either way, the service state is published
     * from here only until the first publish after onStart. Errors are swallowed so a bad location
     * cannot break later callbacks.
     */
    @Override
    public final void onCellLocationChanged(CellLocation cellLocation) {
        super.onCellLocationChanged(cellLocation);
        if (cellLocation != null) {
            try {
                if (CellInfoMonitor.checkCellChanged(owner, cellLocation)) {
                    CellInfoMonitor.setCellLocation(owner, cellLocation);
                    CellInfoMonitor.requestUpdate(owner);
                } else {
                    new StringBuilder(decodeString("").intern()).append(cellLocation);
                }
                if (!CellInfoMonitor.isStateReported(owner)) {
                    CellInfoMonitor.publishState(owner);
                }
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * Only the state code is compared, so changes in other ServiceState fields alone are neither
     * stored nor published.
     */
    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        if (serviceState != null) {
            ServiceState serviceState2 = CellInfoMonitor.getServiceState(owner);
            if (serviceState2 == null || serviceState2.getState() != serviceState.getState()) {
                CellInfoMonitor.setServiceState(owner, serviceState);
                CellInfoMonitor.publishState(owner);
            }
        }
    }

    /**
     * The comparison is against the last accepted reading, so slow drifts add up: on GSM, with 10
     * stored, readings of 12 and 13 are ignored and 14 is accepted.
     */
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (signalStrength != null) {
            try {
                SignalStrength oldSignalStrength = CellInfoMonitor.getSignalStrength(owner);
                int phoneType = CellInfoMonitor.getPhoneType(owner);
                if (oldSignalStrength == null || CellInfoMonitor.isSignalChanged(phoneType, oldSignalStrength, signalStrength)) {
                    CellInfoMonitor.setSignalStrength(owner, signalStrength);
                    CellInfoMonitor.requestUpdate(owner);
                }
            } catch (Throwable throwable) {

            }
        }
    }
}
