// A small replacement for the map SDK's map view, written for this app: no tiles; a background in
// the map type's colour with the layers and the location view drawn around the centre in an
// equirectangular projection at a fixed scale.
package com.wz.location.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wz.location.map.Map;
import com.wz.location.map.common.MapType;
import com.wz.location.map.model.Circle;
import com.wz.location.map.model.CircleOptions;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Layer;
import com.wz.location.map.model.Marker;
import com.wz.location.map.model.MarkerOptions;
import com.wz.location.map.model.Polygon;
import com.wz.location.map.model.PolygonOptions;
import com.wz.location.map.model.Polyline;
import com.wz.location.map.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class WZMap extends View {
    private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;
    /** Four metres to a dp. */
    private final double metresPerPx;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Layer> layers = new ArrayList<>();
    private final List<Map.MapLongClickListener> longClickListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Map.MapReadyListener readyListener;
    private Map.OnMarkerClickListener markerClickListener;
    /** Kept only: markers here cannot be dragged. */
    private Map.OnMarkerDragListener markerDragListener;
    private MapType mapType = MapType.DEFAULT;
    private double centerLat, centerLon;
    private LatLng location;
    private double locationAccuracy;
    private int nextId;

    private final Runnable ready = () -> {
        if (readyListener != null) readyListener.onMapReady();
    };

    public WZMap(Context context) {
        this(context, null);
    }

    public WZMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        metresPerPx = 4 / getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = layers.size() - 1; i >= 0; i--) {
                    Layer layer = layers.get(i);
                    if (layer instanceof Marker && layer.hit(e.getX(), e.getY())) {
                        if (markerClickListener != null) markerClickListener.onMarkerClick((Marker) layer);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LatLng at = new LatLng(centerLat - (e.getY() - getHeight() / 2f) * metresPerPx / METRES_PER_DEGREE,
                        centerLon + (e.getX() - getWidth() / 2f) * metresPerPx / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centerLat))));
                for (Map.MapLongClickListener l : new ArrayList<>(longClickListeners)) l.OnMapLongClickListener(at);
            }
        });
    }

    /** The map is ready once created: the ready listener is called on the next turn of the main loop. */
    public void onCreate(Bundle savedInstanceState) {
        main.post(ready);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        main.removeCallbacks(ready);
        layers.clear();
    }

    public void setMapReadyListener(Map.MapReadyListener listener) {
        readyListener = listener;
    }

    public void addOnMapLongClickListener(Map.MapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void setOnMarkerClickListener(Map.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(Map.OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setMapType(MapType type) {
        mapType = type;
        invalidate();
    }

    /** Centres the map on the point and shows the location dot with its accuracy circle (metres). */
    public void showLocationView(double lon, double lat, double accuracy) {
        centerLat = lat;
        centerLon = lon;
        location = new LatLng(lat, lon);
        locationAccuracy = accuracy;
        invalidate();
    }

    public LatLng getCenterLocation() {
        return new LatLng(centerLat, centerLon);
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, "marker" + ++nextId, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, "polyline" + ++nextId, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, "circle" + ++nextId, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, "polygon" + ++nextId, options));
    }

    /** Removes the layer with this id, if it is still there. */
    public void removeLayer(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) {
                layers.remove(i);
                invalidate();
                return;
            }
        }
    }

    private <T extends Layer> T add(T layer) {
        layers.add(layer);
        invalidate();
        return layer;
    }

    /** Screen position of a point, for the layers. */
    public PointF toScreen(LatLng p) {
        double x = (p.lon - centerLon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(centerLat)) / metresPerPx;
        double y = (p.lat - centerLat) * METRES_PER_DEGREE / metresPerPx;
        return new PointF((float) (getWidth() / 2f + x), (float) (getHeight() / 2f - y));
    }

    /** A distance in metres on screen, for the layers. */
    public float metresToPx(double metres) {
        return (float) (metres / metresPerPx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mapType) {
            case GRAY_WHITE: canvas.drawColor(0xFFEEEEEE); break;
            case LIGHT_BLUE: canvas.drawColor(0xFFD6E8F7); break;
            case DARK_BLUE: canvas.drawColor(0xFF14284B); break;
            default: canvas.drawColor(0xFFF2EFE9); break;
        }
        for (Layer layer : layers) layer.draw(canvas);
        if (location != null) {
            PointF p = toScreen(location);
            float d = getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x332196F3);
            canvas.drawCircle(p.x, p.y, metresToPx(locationAccuracy), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 7 * d, paint);
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(p.x, p.y, 5 * d, paint);
        }
    }
}
