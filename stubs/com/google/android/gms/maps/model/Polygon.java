// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A polygon on a map; it stays on the map (in the map's collection) until remove(). */
public final class Polygon {
    private final Collection<Object> map;
    private List<LatLng> points;
    private int fillColor;

    public Polygon(PolygonOptions options, Collection<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        map.add(this);
    }

    /** A copy: changing it does not move the polygon. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    // stroke, z-index, visibility and clickability only matter to a renderer
    public void setStrokeColor(int color) { }
    public void setZIndex(float zIndex) { }
    public void setVisible(boolean visible) { }
    public void setClickable(boolean clickable) { }

    public void remove() {
        map.remove(this);
    }
}
