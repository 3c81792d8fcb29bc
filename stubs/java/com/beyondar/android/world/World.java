// Stand-in for the AR library's world (com.beyondar.android.world, not on Maven Central; the app
// names it by its minified name com.a.a.f.d): the user's position and the geo objects around it,
// drawn by the AR view with the default image where an object has none.
package com.beyondar.android.world;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class World {

    private final Context context;
    private final List<GeoObject> objects = new ArrayList<>();
    private int defaultImage;
    private double latitude;
    private double longitude;

    public World(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    /** The user's position. */
    public void setGeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addBeyondarObject(GeoObject object) {
        if (!objects.contains(object)) {
            objects.add(object);
            object.setWorld(this);
        }
    }

    public List<GeoObject> getBeyondarObjectList() {
        return new ArrayList<>(objects);
    }
}
