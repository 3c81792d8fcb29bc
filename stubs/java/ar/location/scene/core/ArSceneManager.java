// Stand-in for the AR location-markers library (ar.location.scene, not on Maven Central): the
// markers of the AR scene. There is no camera scene here; each new fix of the user's position
// (from the host) renders every marker with its distance.
package ar.location.scene.core;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArSceneManager {

    public final List<ArLocationMarker> markers = new CopyOnWriteArrayList<>();

    public void onLocationChanged(Location user) {
        for (ArLocationMarker marker : markers) {
            float[] result = new float[1];
            Location.distanceBetween(user.getLatitude(), user.getLongitude(), marker.latitude, marker.longitude, result);
            marker.render(Math.round(result[0]));
        }
    }
}
