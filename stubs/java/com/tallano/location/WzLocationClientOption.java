// A small replacement for the location SDK's options, written for this app.
package com.tallano.location;

public class WzLocationClientOption {
    long interval = 1000;
    boolean onceLocate;
    boolean needPosition;
    boolean fastLocation;

    /** Minimum time between fixes, in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Recorded only: every fix here comes from the providers' updates. */
    public void setFastLocation(boolean fastLocation) {
        this.fastLocation = fastLocation;
    }

    /** Stop after the first fix. */
    public void setOnceLocate(boolean onceLocate) {
        this.onceLocate = onceLocate;
    }

    /** Look the city up for each fix. */
    public void setNeedPosition(boolean needPosition) {
        this.needPosition = needPosition;
    }
}
