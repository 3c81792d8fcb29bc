// Stand-in for Google Maps (com.google.android.gms.maps), a host service this machine lacks; the
// served artifact is AndroidX-based and needs Play services. A marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
