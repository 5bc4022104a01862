// A small replacement for the map SDK's circle options, written for this app.
package com.wz.location.map.model;

public class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 1;
    boolean dotted;
    int fillColor;
    int strokeColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions setDottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }
}
