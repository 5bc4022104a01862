// A small replacement for the map SDK's marker options, written for this app.
package com.wz.location.map.model;

import android.graphics.Bitmap;

public class MarkerOptions {
    String title;
    String snippet;
    LatLng position;
    Bitmap icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
