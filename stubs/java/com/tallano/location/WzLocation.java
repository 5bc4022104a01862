// A small replacement for the location SDK's fix, written for this app: an android.location.Location
// plus the city that Geocoder gave for it (null when it gave none).
package com.tallano.location;

import android.location.Location;

public class WzLocation {
    private final Location location;
    private final String city;

    WzLocation(Location location, String city) {
        this.location = location;
        this.city = city;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public String getCity() {
        return city;
    }
}
