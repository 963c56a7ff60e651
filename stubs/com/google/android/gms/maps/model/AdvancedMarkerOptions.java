// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps.model;

/** Options of an advanced marker; maps-utils' MarkerManager overloads addMarker with it. */
public class AdvancedMarkerOptions extends MarkerOptions {
}
