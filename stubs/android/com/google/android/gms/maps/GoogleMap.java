// Stands in for Google Play services maps' GoogleMap (these machines have no Google Play services).
// It keeps the markers, the camera, the UI flags and the listeners, and lays each marker out as an
// ImageView of its icon on the fragment's FrameLayout (a flat projection around the camera
// target). Tapping a marker's view goes to OnMarkerClickListener; unless that returns true the
// camera centres on the marker and its info window opens. The info window is the adapter's view,
// laid over the marker; tapping it goes to OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private FrameLayout view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    /** A new view for the same map, after the fragment made its view again. */
    void attach(FrameLayout view) {
        this.view = view;
        layOut();
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            icon.setImageResource(options.getIcon().getResourceId());
        } else {
            int size = (int) (24 * view.getResources().getDisplayMetrics().density);
            icon.setMinimumWidth(size);
            icon.setMinimumHeight(size);
            icon.setBackgroundColor(0xFFD32F2F);
        }
        final Marker marker = new Marker(this, options.getPosition(), options.getIcon(), icon);
        icon.setOnClickListener(v -> onMarkerTap(marker));
        markers.add(marker);
        layOut();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindow = null;
        layOut();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        layOut();
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Like the real map, it refuses the location layer while neither location permission is granted. */
    public void setMyLocationEnabled(boolean enabled) {
        android.content.Context c = view.getContext();
        if (enabled && c.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED
                && c.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers added since the last clear(), oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The info window on the map now, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * What Marker.showInfoWindow asks of its map: the adapter's getInfoWindow view, else its
     * getInfoContents view, replaces any open info window. Without either view none opens.
     */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = window == null ? null : marker;
        infoWindow = window;
        if (window != null) {
            window.setOnClickListener(v -> {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            });
        }
        layOut();
    }

    private void onMarkerTap(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (marker.getPosition() != null) {
            camera = new CameraPosition(marker.getPosition(), camera.zoom);
        }
        showInfoWindow(marker);
    }

    /** Puts the marker views, then the info window, where the camera makes them. */
    private void layOut() {
        view.removeAllViews();
        for (Marker marker : markers) {
            place(marker.getView(), marker.getPosition());
        }
        if (infoWindow != null) {
            place(infoWindow, infoWindowMarker.getPosition());
        }
    }

    private void place(View child, LatLng position) {
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        view.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (position == null) {
            child.setVisibility(View.GONE);
            return;
        }
        // Pixels per degree: a 256 dp world at zoom 0, doubling with each zoom step.
        double scale = 256 * Math.pow(2, camera.zoom) / 360 * view.getResources().getDisplayMetrics().density;
        child.setTranslationX((float) ((position.longitude - camera.target.longitude) * scale));
        child.setTranslationY((float) ((camera.target.latitude - position.latitude) * scale));
    }
}
