// A small replacement for the map SDK's listener interfaces, written for this app.
package com.wz.location.map;

import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Marker;

public interface Map {
    interface MapReadyListener {
        void onMapReady();
    }

    interface MapLongClickListener {
        void OnMapLongClickListener(LatLng latLng);
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
