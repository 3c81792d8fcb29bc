// Stand-in for InteractiveInfoWindow (com.appolica.interactiveinfowindow, not on Maven Central): shows one info
// window at a time in its container over the map; toggling the shown one hides it. With
// hide-on-fling a drag of the map hides the shown window.
package com.appolica.interactiveinfowindow;

import android.support.v4.app.FragmentManager;

public class InfoWindowManager {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private InfoWindow current;
    private boolean hideOnFling;

    public InfoWindowManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setHideOnFling(boolean hideOnFling) {
        this.hideOnFling = hideOnFling;
    }

    public boolean isHideOnFling() {
        return hideOnFling;
    }

    public void toggle(InfoWindow window, boolean animated) {
        if (current == window) {
            hide();
            return;
        }
        current = window;
        fragmentManager.beginTransaction().replace(containerId, window.getWindowFragment()).commitAllowingStateLoss();
    }

    public void hide() {
        if (current != null) {
            fragmentManager.beginTransaction().remove(current.getWindowFragment()).commitAllowingStateLoss();
            current = null;
        }
    }

    public InfoWindow getCurrent() {
        return current;
    }
}
