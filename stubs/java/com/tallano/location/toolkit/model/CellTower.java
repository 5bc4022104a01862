// A small replacement for the location SDK's cell tower record, written for this app.
package com.tallano.location.toolkit.model;

import java.util.Objects;

public class CellTower {
    public String radioType;
    public int signalStrength;
    public long mcc;
    public long mnc;
    public long lac;
    public long cid;

    /** Two records are the same tower when radio type, mcc, mnc, lac and cid agree. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CellTower)) return false;
        CellTower t = (CellTower) o;
        return mcc == t.mcc && mnc == t.mnc && lac == t.lac && cid == t.cid && Objects.equals(radioType, t.radioType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(radioType, mcc, mnc, lac, cid);
    }
}
