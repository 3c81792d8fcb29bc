// Stand-in for the AR location-markers library (ar.location.scene): fills a marker's view each
// time the scene renders it.
package ar.location.scene.core.rendering;

public interface ArMarkerRenderer {
    void render(ArMarker marker);
}
