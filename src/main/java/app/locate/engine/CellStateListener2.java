/*
 * Feeds telephony callbacks into CellProvider: a change of service state triggers a refresh, and
 * new cell info replaces its registered-cell samples.
 */
package app.locate.engine;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import java.util.ArrayList;
import java.util.List;

/** PhoneStateListener of CellProvider: service state changes and new cell info. */
public final class CellStateListener2 extends PhoneStateListener {
    private final CellProvider owner;

    public CellStateListener2(CellProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        if (serviceState != null) {
            ServiceState previous = owner.serviceState;
            // Only the first state or a different state code is stored and refreshed; repeats with
            // the same code are ignored.
            if (previous == null || previous.getState() != serviceState.getState()) {
                owner.serviceState = serviceState;
                CellProvider.scheduleRefresh(owner);
            }
        }
    }

    @Override
    public final void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        if (cellInfo != null) {
            List records = new ArrayList();
            for (CellInfo info : cellInfo) {
                // Only registered cells are kept; a list with none of them still reaches
                // updateSamples, as an empty list.
                if (info.isRegistered()) {
                    records.add(CellInfo2.fromCellInfo(owner.telephony, info));
                }
            }
            CellProvider.updateSamples(owner, records);
        }
    }
}
