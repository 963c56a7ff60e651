// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** An image on the ground; it stays on the map (in the map's collection) until remove(). */
public final class GroundOverlay {
    private final Collection<Object> map;
    private final LatLngBounds bounds;
    private boolean visible;

    public GroundOverlay(GroundOverlayOptions options, Collection<Object> map) {
        this.map = map;
        bounds = options.getBounds();
        visible = options.isVisible();
        map.add(this);
    }

    public LatLngBounds getBounds() { return bounds; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        map.remove(this);
    }
}
