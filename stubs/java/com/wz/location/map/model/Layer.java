// A small replacement for the map SDK, written for this app: what a WZMap draws, removable by id.
package com.wz.location.map.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.wz.location.map.view.WZMap;

import java.util.List;

public abstract class Layer {
    final WZMap map;
    private final String id;

    Layer(WZMap map, String id) {
        this.map = map;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.removeLayer(id);
    }

    /** Called by WZMap to draw this layer through its projection. */
    public abstract void draw(Canvas canvas);

    /** Called by WZMap for a tap at (x, y). */
    public boolean hit(float x, float y) {
        return false;
    }

    Paint fill(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        return p;
    }

    Paint stroke(int color, float width, boolean dotted) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(width);
        if (dotted) p.setPathEffect(new DashPathEffect(new float[]{4 * width + 6, 3 * width + 4}, 0));
        return p;
    }

    Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF s = map.toScreen(points.get(i));
            if (i == 0) path.moveTo(s.x, s.y);
            else path.lineTo(s.x, s.y);
        }
        if (close) path.close();
        return path;
    }
}
