// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A circle on a map; it stays on the map (in the map's collection) until remove(). */
public final class Circle {
    private final Collection<Object> map;
    private LatLng center;
    private double radius;
    private int fillColor;

    public Circle(CircleOptions options, Collection<Object> map) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("center must not be null.");
        }
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        fillColor = options.getFillColor();
        map.add(this);
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public int getFillColor() { return fillColor; }
    /** Nothing is drawn, so hiding changes nothing here. */
    public void setVisible(boolean visible) { }

    public void remove() {
        map.remove(this);
    }
}
