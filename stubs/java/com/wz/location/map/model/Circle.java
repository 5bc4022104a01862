// A small replacement for the map SDK's circle, written for this app.
package com.wz.location.map.model;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.wz.location.map.view.WZMap;

public class Circle extends Layer {
    private final CircleOptions o;

    public Circle(WZMap map, String id, CircleOptions options) {
        super(map, id);
        o = options;
    }

    @Override
    public void draw(Canvas canvas) {
        if (o.center == null) return;
        PointF c = map.toScreen(o.center);
        float r = map.metresToPx(o.radius);
        canvas.drawCircle(c.x, c.y, r, fill(o.fillColor));
        canvas.drawCircle(c.x, c.y, r, stroke(o.strokeColor, o.strokeWidth, o.dotted));
    }
}
