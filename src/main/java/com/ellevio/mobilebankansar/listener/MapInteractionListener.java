package com.ellevio.mobilebankansar.listener;

import com.ellevio.mobilebankansar.callback.MapPointListener;
import com.google.android.gms.maps.model.LatLng;

/**
 * What the branch and ATM info windows of the map ask of their screen: navigate to the point
 * (the car button, onMapPointSelected), show the route to it (the walk button, onMapPointChanged),
 * and log out.
 */
public interface MapInteractionListener extends MapPointListener {

    void onNavigateClick(LatLng destination);

    void onRouteClick(LatLng destination);

    void onLogout();

    @Override
    default void onMapPointSelected(LatLng point) {
        onNavigateClick(point);
    }

    @Override
    default void onMapPointChanged(LatLng point) {
        onRouteClick(point);
    }
}
