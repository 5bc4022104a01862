// A small replacement for the location SDK's GSM network state, written for this app.
package com.tallano.location.toolkit.telephony;

public class GsmNetwork {
    private final int mcc, mnc, lac, cellId, signalStrength;

    GsmNetwork(int mcc, int mnc, int lac, int cellId, int signalStrength) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
    }

    public int getMCC() {
        return mcc;
    }

    public int getMNC() {
        return mnc;
    }

    public int getLAC() {
        return lac;
    }

    public int getCellID() {
        return cellId;
    }

    /** In dBm. */
    public int getSignalStrength() {
        return signalStrength;
    }
}
