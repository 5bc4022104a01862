// A small replacement for the map SDK's polyline, written for this app.
package com.wz.location.map.model;

import android.graphics.Canvas;

import com.wz.location.map.view.WZMap;

public class Polyline extends Layer {
    private final PolylineOptions o;

    public Polyline(WZMap map, String id, PolylineOptions options) {
        super(map, id);
        o = options;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path(o.points, false), stroke(o.color, o.width, o.dotted));
    }
}
