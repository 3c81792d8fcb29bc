// Stand-in for the AR location-markers library (ar.location.scene, not on Maven Central): a marker
// as the scene renders it, with its distance in metres from the user.
package ar.location.scene.core.rendering;

public class ArMarker {

    protected int distance;

    public int getDistance() {
        return distance;
    }
}
