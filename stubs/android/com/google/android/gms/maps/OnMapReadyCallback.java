// Stands in for Google Play services maps' OnMapReadyCallback (these machines have no Google Play
// services): SupportMapFragment.getMapAsync hands its GoogleMap to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
