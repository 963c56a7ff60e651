// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps;

/** The map's on-screen controls; none are drawn here, so the switches change nothing. */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
