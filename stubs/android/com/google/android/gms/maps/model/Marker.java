// Stands in for Google Play services maps' Marker: one marker on a GoogleMap, shown as an
// ImageView of its icon.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final ImageView view;

    public Marker(GoogleMap map, LatLng position, BitmapDescriptor icon, ImageView view) {
        this.map = map;
        this.position = position;
        this.icon = icon;
        this.view = view;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The ImageView on the map: a click on it is a tap on this marker. */
    public ImageView getView() {
        return view;
    }
}
