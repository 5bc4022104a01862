// A small replacement for the map SDK's marker, written for this app: its icon (or a dot) at its
// position, and an info window with title and snippet above it while shown.
package com.wz.location.map.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.wz.location.map.view.WZMap;

public class Marker extends Layer {
    private final MarkerOptions o;
    private boolean infoShown;

    public Marker(WZMap map, String id, MarkerOptions options) {
        super(map, id);
        o = options;
    }

    public LatLng getPosition() {
        return o.position;
    }

    public boolean isInfoWindowShown() {
        return infoShown;
    }

    public void showInfoWindow() {
        infoShown = true;
        map.invalidate();
    }

    public void hideInfoWindow() {
        infoShown = false;
        map.invalidate();
    }

    /** The marker's area on screen: the icon standing on the point, or a dot around it. */
    private RectF bounds() {
        PointF p = map.toScreen(o.position);
        float d = map.getResources().getDisplayMetrics().density;
        if (o.icon != null) return new RectF(p.x - o.icon.getWidth() / 2f, p.y - o.icon.getHeight(), p.x + o.icon.getWidth() / 2f, p.y);
        return new RectF(p.x - 8 * d, p.y - 8 * d, p.x + 8 * d, p.y + 8 * d);
    }

    @Override
    public void draw(Canvas canvas) {
        if (o.position == null) return;
        RectF b = bounds();
        if (o.icon != null) canvas.drawBitmap(o.icon, b.left, b.top, null);
        else canvas.drawCircle(b.centerX(), b.centerY(), b.width() / 2, fill(0xFFE53935));
        if (!infoShown) return;
        float d = map.getResources().getDisplayMetrics().density;
        Paint text = fill(0xFF212121);
        text.setTextSize(14 * d);
        String[] lines = {o.title, o.snippet};
        float w = 0, lineHeight = 18 * d, pad = 8 * d;
        int n = 0;
        for (String line : lines) {
            if (line == null) continue;
            w = Math.max(w, text.measureText(line));
            n++;
        }
        if (n == 0) return;
        RectF box = new RectF(b.centerX() - w / 2 - pad, b.top - 2 * d - n * lineHeight - 2 * pad, b.centerX() + w / 2 + pad, b.top - 2 * d);
        canvas.drawRoundRect(box, 4 * d, 4 * d, fill(0xFFFFFFFF));
        canvas.drawRoundRect(box, 4 * d, 4 * d, stroke(0xFF9E9E9E, d, false));
        float y = box.top + pad - text.ascent();
        for (String line : lines) {
            if (line == null) continue;
            canvas.drawText(line, box.left + pad, y, text);
            y += lineHeight;
        }
    }

    @Override
    public boolean hit(float x, float y) {
        return o.position != null && bounds().contains(x, y);
    }
}
