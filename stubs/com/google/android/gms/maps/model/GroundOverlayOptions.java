// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

/** A new ground overlay (maps-utils' KML renderer builds these); its image and place only matter to a renderer. */
public final class GroundOverlayOptions {
    public GroundOverlayOptions image(BitmapDescriptor image) { return this; }
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { return this; }
    public GroundOverlayOptions bearing(float bearing) { return this; }
    public GroundOverlayOptions zIndex(float zIndex) { return this; }
    public GroundOverlayOptions visible(boolean visible) { return this; }
}
