/*
 * Two LatLng callbacks: one for a selected map point, one for a changed one.
 */
package com.ellevio.mobilebankansar.callback;

import com.google.android.gms.maps.model.LatLng;

public interface MapPointListener {

    void onMapPointSelected(LatLng point);

    void onMapPointChanged(LatLng point);
}
