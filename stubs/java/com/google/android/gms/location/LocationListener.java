// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. Receives location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
