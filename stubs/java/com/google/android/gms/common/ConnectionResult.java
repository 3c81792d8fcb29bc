// Stand-in for Google Play services (com.google.android.gms), a host service this machine lacks;
// the served artifacts are AndroidX-based and need Play services on the device. The outcome of a failed client connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
