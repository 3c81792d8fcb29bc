// Stand-in for the AR location-markers library (ar.location.scene, not on Maven Central): a scene
// node placed at a longitude and latitude, with the renderer that fills it.
package ar.location.scene.core;

import ar.location.scene.core.rendering.ArMarker;
import ar.location.scene.core.rendering.ArMarkerRenderer;

import com.google.ar.sceneform.Node;

public class ArLocationMarker extends ArMarker {

    public final double longitude;
    public final double latitude;
    public final Node node;
    private ArMarkerRenderer renderer;

    public ArLocationMarker(double longitude, double latitude, Node node) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.node = node;
    }

    public void setRenderer(ArMarkerRenderer renderer) {
        this.renderer = renderer;
    }

    void render(int distance) {
        this.distance = distance;
        if (renderer != null) {
            renderer.render(this);
        }
    }
}
