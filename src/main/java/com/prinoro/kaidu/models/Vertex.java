/*
 * Holds a latitude and longitude pair that Firestore can map. It converts to and from the Maps
 * LatLng type, and toLatLng is excluded so it is not stored as a property.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.Exclude;

public class Vertex {

    public double lat;
    public double lon;

    public Vertex() {
    }

    public Vertex(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public Vertex(LatLng pos) {
        lat = pos.latitude;
        lon = pos.longitude;
    }

    @Exclude
    public LatLng toLatLng() {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
        // values come back changed.
        return new LatLng(lat, lon);
    }
}
