// Stand-in for fused location (play-services-location needs a device and Google Play services); it runs over android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/** Receives single location updates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
