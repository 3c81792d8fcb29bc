// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. Play services need an update the user can make.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
