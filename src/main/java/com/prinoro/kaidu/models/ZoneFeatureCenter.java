/*
 * Plain latitude and longitude pair for the database, convertible to a Maps LatLng; toLatLng is
 * excluded so it is not stored as a property.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ZoneFeatureCenter {

    public double lat;
    public double lon;

    public ZoneFeatureCenter() {}

    public ZoneFeatureCenter(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public ZoneFeatureCenter(LatLng center) {
        this.lat = center.latitude;
        this.lon = center.longitude;
    }

    @Exclude
    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }

}
