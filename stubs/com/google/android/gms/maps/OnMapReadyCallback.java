// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps;

/** Receives the map once SupportMapFragment has it. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
