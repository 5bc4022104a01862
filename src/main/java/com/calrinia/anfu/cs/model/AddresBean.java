/*
 * Holds one place search result as two strings; geoPoint is never split or parsed here, so callers
 * must read the coordinates out of it themselves.
 */
package com.calrinia.anfu.cs.model;

/**
 * A place search result. geoPoint is "longitude,latitude".
 */
public class AddresBean {
    private String name;
    private String geoPoint;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(String geoPoint) {
        this.geoPoint = geoPoint;
    }
}
