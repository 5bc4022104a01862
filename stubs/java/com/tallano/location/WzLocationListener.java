// A small replacement for the location SDK's listener, written for this app. Called on the main thread.
package com.tallano.location;

public interface WzLocationListener {
    void onLocationReceived(WzLocation location);

    void onLocationError(WzException e);
}
