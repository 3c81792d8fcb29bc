// Stand-in for Sceneform's Node (com.google.ar.sceneform, not served): a thing in the AR scene
// carrying what it shows.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ViewRenderable;

public class Node {

    private ViewRenderable renderable;

    public void setRenderable(ViewRenderable renderable) {
        this.renderable = renderable;
    }

    public ViewRenderable getRenderable() {
        return renderable;
    }
}
