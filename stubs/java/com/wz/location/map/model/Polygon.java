// A small replacement for the map SDK's polygon, written for this app.
package com.wz.location.map.model;

import android.graphics.Canvas;
import android.graphics.Path;

import com.wz.location.map.view.WZMap;

public class Polygon extends Layer {
    private final PolygonOptions o;

    public Polygon(WZMap map, String id, PolygonOptions options) {
        super(map, id);
        o = options;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = path(o.points, true);
        canvas.drawPath(path, fill(o.fillColor));
        canvas.drawPath(path, stroke(o.strokeColor, o.strokeWidth, o.dotted));
    }
}
