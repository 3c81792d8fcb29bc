// Stand-in for Google Maps (com.google.android.gms.maps), a host service this machine lacks; the
// served artifact is AndroidX-based and needs Play services. The map: its markers, its camera (a point and a zoom, plain
// equirectangular projection), the user's location from the platform LocationManager when
// my-location is on, and the listeners. MapInfoWindowFragment draws it and passes marker taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final Runnable redraw;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private int width;
    private int height;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    /** A map drawn by the view that owns redraw, of the given size in pixels. */
    public GoogleMap(Context context, Runnable redraw) {
        this.context = context;
        this.redraw = redraw;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds bounds = update.bounds;
            target = bounds.getCenter();
            double spanLng = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
            double spanLat = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
            double usableW = Math.max(1, (width > 0 ? width : 512) - 2 * update.padding);
            double usableH = Math.max(1, (height > 0 ? height : 512) - 2 * update.padding);
            double fit = Math.min(usableW / spanLng, usableH / spanLat) * 360.0 / 256.0;
            zoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
        } else {
            target = update.target;
            zoom = Math.max(2f, Math.min(21f, update.zoom));
        }
        redraw.run();
    }

    /** No animation here: the camera is where the move ends. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    /** Pixels per degree at the current zoom. */
    public double getScale() {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        reportMyLocation();
    }

    /** A tap on a marker: the listener may consume it. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    @SuppressWarnings("MissingPermission")
    private void reportMyLocation() {
        if (!myLocationEnabled || onMyLocationChangeListener == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            onMyLocationChangeListener.onMyLocationChange(best);
        }
    }
}
