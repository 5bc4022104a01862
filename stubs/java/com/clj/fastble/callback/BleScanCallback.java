// A small replacement for FastBle's scan callback, written for this app. Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Called once for each newly found device that passes the scan rule. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Called when the scan times out or is cancelled, with every device found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
