// A small replacement for the map SDK's polyline options, written for this app.
package com.wz.location.map.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 1;
    boolean dotted;
    int color = 0xFF000000;

    public PolylineOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
