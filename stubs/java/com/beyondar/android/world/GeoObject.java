// Stand-in for the AR library's geo object (com.beyondar.android.world, not on Maven Central;
// the app names it by its minified name com.a.a.f.c): a named point with an image, and its
// distance in metres from the user once it is in a world.
package com.beyondar.android.world;

import android.location.Location;

public class GeoObject {

    private final long id;
    private String name;
    private double latitude;
    private double longitude;
    private int imageResource;
    private String imageUri;
    private World world;

    public GeoObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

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

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
        this.imageUri = null;
    }

    /** The image drawn for this object: a file path, in place of the resource. */
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public int getImageResource() {
        return imageResource != 0 || world == null ? imageResource : world.getDefaultImage();
    }

    void setWorld(World world) {
        this.world = world;
    }

    /** Metres between this object and the user's position in its world; 0 outside a world. */
    public double getDistanceFromUser() {
        if (world == null) {
            return 0;
        }
        float[] result = new float[1];
        Location.distanceBetween(world.getLatitude(), world.getLongitude(), latitude, longitude, result);
        return result[0];
    }
}
