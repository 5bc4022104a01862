// A small replacement for the location SDK's telephony monitor, written for this app: reads the
// current state from TelephonyManager when asked. Without the needed permission a read gives null
// (or NETWORK_TYPE_UNKNOWN).
package com.tallano.location.toolkit.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public class TelephonyStatusMonitor {
    private final TelephonyManager manager;

    public TelephonyStatusMonitor(Context context) {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public List<CellInfo> getAllCellInfo(Context context) {
        try {
            return manager.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The first cell the device is registered on, or null. */
    public CellInfo getRegisteredCellInfo(Context context) {
        List<CellInfo> all = getAllCellInfo(context);
        if (all != null) {
            for (CellInfo info : all) {
                if (info.isRegistered()) return info;
            }
        }
        return null;
    }

    /** The data network type, a TelephonyManager.NETWORK_TYPE_* value. */
    public int getNetworkType() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? manager.getDataNetworkType() : manager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The serving GSM cell, or null when the serving cell is not a GSM one. */
    public GsmNetwork getGsmNetwork() {
        CellLocation location = cellLocation();
        if (!(location instanceof GsmCellLocation)) return null;
        GsmCellLocation gsm = (GsmCellLocation) location;
        String operator = manager.getNetworkOperator();
        int mcc = 0, mnc = 0;
        if (operator != null && operator.length() > 3) {
            try {
                mcc = Integer.parseInt(operator.substring(0, 3));
                mnc = Integer.parseInt(operator.substring(3));
            } catch (NumberFormatException ignored) {
            }
        }
        SignalStrength signal = signalStrength();
        int dbm = CellInfo.UNAVAILABLE;
        if (signal != null && signal.getGsmSignalStrength() != 99) dbm = 2 * signal.getGsmSignalStrength() - 113;
        return new GsmNetwork(mcc, mnc, gsm.getLac(), gsm.getCid(), dbm);
    }

    /** The serving CDMA cell, or null when the serving cell is not a CDMA one. */
    public CdmaNetwork getCdmaNetwork() {
        CellLocation location = cellLocation();
        if (!(location instanceof CdmaCellLocation)) return null;
        CdmaCellLocation cdma = (CdmaCellLocation) location;
        SignalStrength signal = signalStrength();
        int dbm = signal != null ? signal.getCdmaDbm() : CellInfo.UNAVAILABLE;
        return new CdmaNetwork(cdma.getSystemId(), cdma.getNetworkId(), cdma.getBaseStationId(), dbm);
    }

    private CellLocation cellLocation() {
        try {
            return manager.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    private SignalStrength signalStrength() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? manager.getSignalStrength() : null;
    }
}
