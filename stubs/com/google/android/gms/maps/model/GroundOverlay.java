// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** An image on the ground; it stays on the map (in the map's collection) until remove(). */
public final class GroundOverlay {
    private final Collection<Object> map;

    public GroundOverlay(GroundOverlayOptions options, Collection<Object> map) {
        this.map = map;
        map.add(this);
    }

    /** Nothing is drawn, so hiding changes nothing here. */
    public void setVisible(boolean visible) { }

    public void remove() {
        map.remove(this);
    }
}
