// Stands in for Google Play services maps' BitmapDescriptor: names the drawable a marker shows;
// the map decodes it into the marker's ImageView.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
