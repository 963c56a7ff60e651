// Stand-in for fused location (play-services-location needs a device and Google Play services); it runs over android.location.LocationManager.
package com.google.android.gms.location;

/** How often updates are wanted: the fastest interval bounds them (LocationManager's minimum time). */
public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** LocationManager has no goal rate, only a minimum time between updates (the fastest interval). */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Both providers are always asked; there is no power level to choose. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() { return fastestInterval; }
}
