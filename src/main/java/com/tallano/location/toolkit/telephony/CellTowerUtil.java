/*
 * Converts Android CellInfo records from a TelephonyStatusMonitor into CellTower objects that hold
 * radio type, signal in dBm, mcc, mnc, lac and cid. getCellTower maps only the monitor's
 * registered cell. getAllCellInfo maps every reported cell through fromCellInfo, drops incomplete
 * or duplicate ones, and then appends one more tower that fillFromNetwork builds from the
 * monitor's own network objects. fromCellInfo chooses the field mapping by CellInfo subclass and
 * SDK level, and leaves any field it cannot fill at CellTower's default. No state is kept between
 * calls, and each result is a freshly constructed CellTower.
 */
package com.tallano.location.toolkit.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.model.CellTower;

import java.util.ArrayList;
import java.util.List;

public final class CellTowerUtil {
    /**
     * Always returns a tower, even when no cell is registered: a null CellInfo passes through
     * fromCellInfo and yields an unfilled CellTower. Unlike getAllCellInfo, no validity filter is
     * applied here.
     */
    public static CellTower getCellTower(Context context, TelephonyStatusMonitor telephonyStatusMonitor) {
        return fromCellInfo(telephonyStatusMonitor.getRegisteredCellInfo(context));
    }

    private static CellTower fromCellInfo(CellInfo cellInfo) {

        CellTower cellTower = new CellTower();

        // On API levels up to and including JELLY_BEAN_MR2 the cell info is ignored entirely and a
        // default tower is returned, so callers must cope with default field values.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return cellTower;
        }

        if (cellInfo != null) {
            if (cellInfo instanceof CellInfoGsm) {
                cellTower.radioType = "gsm";
                final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                final CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                cellTower.signalStrength = cellInfoGsm.getCellSignalStrength().getDbm();
                cellTower.mcc = identityGsm.getMcc();
                cellTower.mnc = identityGsm.getMnc();
                cellTower.lac = identityGsm.getLac();
                cellTower.cid = identityGsm.getCid();
            } else if (cellInfo instanceof CellInfoLte) {
                // LTE has no lac or cid, so the tracking area code goes into lac and the cell
                // identity into cid, giving GSM and LTE towers the same shape.
                cellTower.radioType = "lte";
                final CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                final CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                cellTower.signalStrength = cellInfoLte.getCellSignalStrength().getDbm();
                cellTower.mcc = identityLte.getMcc();
                cellTower.mnc = identityLte.getMnc();
                cellTower.lac = identityLte.getTac();
                cellTower.cid = identityLte.getCi();

            } else if (cellInfo instanceof CellInfoCdma) {
                // CDMA reports no mcc, so mcc keeps CellTower's default. System id, network id and
                // base station id fill mnc, lac and cid instead.
                cellTower.radioType = "cdma";
                final CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                cellTower.signalStrength = cellInfoCdma.getCellSignalStrength().getDbm();
                final CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                cellTower.mnc = identityCdma.getSystemId();
                cellTower.lac = identityCdma.getNetworkId();
                cellTower.cid = identityCdma.getBasestationId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (cellInfo instanceof CellInfoWcdma) {
                    cellTower.radioType = "wcdma";
                    final CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    cellTower.signalStrength = cellInfoWcdma.getCellSignalStrength().getDbm();
                    CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();

                    cellTower.mcc = identityWcdma.getMcc();
                    cellTower.mnc = identityWcdma.getMnc();
                    cellTower.lac = identityWcdma.getLac();
                    cellTower.cid = identityWcdma.getCid();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (cellInfo instanceof CellInfoNr) {
                        cellTower.radioType = "Nr";
                        final CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                        cellTower.signalStrength = cellInfoNr.getCellSignalStrength().getDbm();
                        final CellIdentityNr identityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                        // NR reports mcc and mnc as strings. A null or empty string becomes 0, and
                        // a non-numeric one makes Long.valueOf throw NumberFormatException, which
                        // is not caught here. For example, "310" gives 310 and "" gives 0.
                        cellTower.mnc = TextUtils.isEmpty(identityNr.getMncString()) ? 0 : Long.valueOf(identityNr.getMncString());
                        cellTower.mcc = TextUtils.isEmpty(identityNr.getMccString()) ? 0 : Long.valueOf(identityNr.getMccString());
                        // cid holds the NR cell identity, not the physical cell id.
                        cellTower.cid = identityNr.getNci();
                        cellTower.lac = identityNr.getTac();
                    }
                } else {
                    Log.i("TAG_SIMI", "cell not type");
                }
            }
        }
        return cellTower;
    }

    // Fills the tower from the monitor's current network state, keyed by its network type.
    private static void fillFromNetwork(TelephonyStatusMonitor telephonyStatusMonitor, CellTower cellTower) {
        // The network type selects which monitor object is read. Types 2 and 13 both read the CDMA
        // network, with 13 labelling the result lte, and type 1 reads the GSM network. Any other
        // type, or a null network object, leaves the tower as constructed.
        int networkType = telephonyStatusMonitor.getNetworkType();
        if (networkType == 2) {
            final CdmaNetwork cdmaNetwork = telephonyStatusMonitor.getCdmaNetwork();
            if (cdmaNetwork != null) {
                cellTower.radioType = "cdma";
                cellTower.signalStrength = cdmaNetwork.getSignalStrength();
                // Both CDMA-sourced paths store the fixed value 460 as mcc instead of reading one
                // from the network object.
                cellTower.mcc = 460;
                cellTower.mnc = cdmaNetwork.getSID();
                cellTower.lac = cdmaNetwork.getNID();
                cellTower.cid = cdmaNetwork.getCellID();
            }
        } else if (networkType == 1) {
            final GsmNetwork gsmNetwork = telephonyStatusMonitor.getGsmNetwork();
            if (gsmNetwork != null) {
                cellTower.radioType = "gsm";
                cellTower.signalStrength = gsmNetwork.getSignalStrength();
                cellTower.mcc = gsmNetwork.getMCC();
                cellTower.mnc = gsmNetwork.getMNC();
                cellTower.lac = gsmNetwork.getLAC();
                cellTower.cid = gsmNetwork.getCellID();
            }
        } else if (networkType == 13) {
            final CdmaNetwork cdmaNetwork = telephonyStatusMonitor.getCdmaNetwork();
            if (cdmaNetwork != null) {
                cellTower.radioType = "lte";
                cellTower.signalStrength = cdmaNetwork.getSignalStrength();
                cellTower.mcc = 460;
                cellTower.mnc = cdmaNetwork.getSID();
                cellTower.lac = cdmaNetwork.getNID();
                cellTower.cid = cdmaNetwork.getCellID();
            }
        }
    }

    public static List<CellTower> getAllCellInfo(Context context, TelephonyStatusMonitor telephonyStatusMonitor) {
        final List<CellTower> cellTowers = new ArrayList<>();
        List<CellInfo> allCellInfo = telephonyStatusMonitor.getAllCellInfo(context);
        // A null or empty list goes straight to the network-based tower, so the result can still
        // hold one entry.
        if (allCellInfo != null && allCellInfo.size() > 0) {
            for (CellInfo cellInfo : allCellInfo) {
                CellTower cellTower = fromCellInfo(cellInfo);
                if (cellTower == null)
                    continue;
                // Keeps a tower only if mcc and mnc are not Integer.MAX_VALUE, cid is neither 0
                // nor Integer.MAX_VALUE (Long.MAX_VALUE for NR), and at least one of mcc, mnc or
                // lac is non-zero.
                if (cellTower.mcc != Integer.MAX_VALUE && cellTower.mnc != Integer.MAX_VALUE && cellTower.cid != 0 && cellTower.cid != Integer.MAX_VALUE && cellTower.cid != Long.MAX_VALUE && (cellTower.mcc != 0 || cellTower.mnc != 0 || cellTower.lac != 0)) {
                    // Duplicates are judged by CellTower.equals, so when an equal cell is reported
                    // again only the first copy is kept.
                    if (!cellTowers.contains(cellTower))
                        cellTowers.add(cellTower);
                }
            }
        }
        // The network-derived tower is appended last, without the validity filter or duplicate
        // check above, so it can repeat a cell already in the list.
        CellTower cellTower = new CellTower();
        fillFromNetwork(telephonyStatusMonitor, cellTower);
        // A radioType that is null, empty, or the literal string "null" is treated as
        // fillFromNetwork having found nothing to copy, and that tower is left out.
        if (!TextUtils.isEmpty(cellTower.radioType) && !"null".equals(cellTower.radioType)) {
            cellTowers.add(cellTower);
        }
        return cellTowers;
    }

}
