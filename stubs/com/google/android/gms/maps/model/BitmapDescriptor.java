// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

/** The image a marker or ground overlay shows; nothing draws here, so it carries nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
