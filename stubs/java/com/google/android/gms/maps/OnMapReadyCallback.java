// Stand-in for Google Maps (com.google.android.gms.maps), a host service this machine lacks; the
// served artifact is AndroidX-based and needs Play services. Told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
