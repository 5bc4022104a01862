// A small replacement for the location SDK's CDMA network state, written for this app.
package com.tallano.location.toolkit.telephony;

public class CdmaNetwork {
    private final int sid, nid, cellId, signalStrength;

    CdmaNetwork(int sid, int nid, int cellId, int signalStrength) {
        this.sid = sid;
        this.nid = nid;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    public int getSID() {
        return sid;
    }

    public int getNID() {
        return nid;
    }

    /** The base station id. */
    public int getCellID() {
        return cellId;
    }

    /** In dBm. */
    public int getSignalStrength() {
        return signalStrength;
    }
}
