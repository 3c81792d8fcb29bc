// Stand-in for Google Maps (com.google.android.gms.maps), a host service this machine lacks; the
// served artifact is AndroidX-based and needs Play services. The map's own controls.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
