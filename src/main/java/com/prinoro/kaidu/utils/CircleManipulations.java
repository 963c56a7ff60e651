/*
 * Geometry helpers for map circles: one samples points around a center to approximate a circle,
 * the other widens a bounds builder so it encloses a Circle.
 */
package com.prinoro.kaidu.utils;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class CircleManipulations {
    public static ArrayList<LatLng> getPoints(LatLng center, double radius, double k){
        ArrayList<LatLng> result = new ArrayList();

        double lat = center.latitude * Math.PI / 180; // radians
        double lng = center.longitude * Math.PI / 180; // radians

        // k is the angle step in radians; 0 means 0.3, which gives 21 points at angles 0 to about
        // 6.0, with no point repeated at 2π.
        double incr = (k == 0) ? 0.3 : k; // Low values increase smoothness on the circle.

        for (double a = 0; a <= 2*Math.PI; a+=incr) {
            double rLatitude = radius / 6378100; // earth radius in meters
            // Longitude is divided by cos(lat) because east-west distances per degree shrink
            // toward the poles.
            double rLongitude = radius / (6378100 * Math.cos(lat));

            final double latitude  = lat + rLatitude * Math.sin(a);
            final double longitude = lng + rLongitude * Math.cos(a);

            result.add(new LatLng(latitude * 180 / Math.PI, longitude * 180 / Math.PI));
        }
        return result;
    }
    public static LatLngBounds.Builder addLatLngBoundsFromCircle(Circle c, LatLngBounds.Builder builder){
        if(c != null) {
            // Offsets of r√2 at bearings 45 and 225 reach the northeast and southwest corners of
            // the square around the circle; for r = 100 m that is about 141.4 m.
            builder.include(SphericalUtil.computeOffset(c.getCenter(), c.getRadius() * Math.sqrt(2.0), 45.0))
                    .include(SphericalUtil.computeOffset(c.getCenter(), c.getRadius() * Math.sqrt(2.0), 225.0));
        }
        return builder;
    }
}
