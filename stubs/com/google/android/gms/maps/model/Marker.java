// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a map; it stays on the map (in the map's collection) until remove(). */
public class Marker {
    private final Collection<Object> map;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;

    public Marker(MarkerOptions options, Collection<Object> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        map.add(this);
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    // icon, rotation, z-index and visibility only matter to a renderer
    public void setIcon(BitmapDescriptor icon) { }
    public void setRotation(float rotation) { }
    public void setZIndex(float zIndex) { }
    public void setVisible(boolean visible) { }

    public void remove() {
        map.remove(this);
    }
}
