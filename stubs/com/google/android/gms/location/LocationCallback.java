// Stand-in for fused location (play-services-location needs a device and Google Play services); it runs over android.location.LocationManager.
package com.google.android.gms.location;

/** Receives location updates requested with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
