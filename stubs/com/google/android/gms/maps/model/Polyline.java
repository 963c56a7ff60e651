// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

/** A polyline on a map; it stays on the map (in the map's collection) until remove(). */
public final class Polyline {
    private final Collection<Object> map;

    public Polyline(PolylineOptions options, Collection<Object> map) {
        this.map = map;
        map.add(this);
    }

    // nothing reads a line back here: its shape and style only matter to a renderer
    public void setPoints(List<LatLng> points) { }
    public void setZIndex(float zIndex) { }
    public void setVisible(boolean visible) { }
    public void setClickable(boolean clickable) { }

    public void remove() {
        map.remove(this);
    }
}
