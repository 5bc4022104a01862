package com.calrinia.anfu.cs.model;

/**
 * A coordinate in degrees, read by Gson from request_line.json.
 */
public class LatLntData {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
