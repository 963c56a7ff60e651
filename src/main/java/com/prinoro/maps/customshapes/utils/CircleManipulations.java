/*
 * Samples points on a circle of the given radius in meters around a center, returned in angle
 * order.
 */
package com.prinoro.maps.customshapes.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class CircleManipulations {
    public static ArrayList<LatLng> getPoints(LatLng center, double radiusInMeters, double stepRadians) {
        ArrayList<LatLng> geoPoints = new ArrayList<>();

        double centerLatitudeRadians = center.latitude * Math.PI / 180;
        double centerLongitudeRadians =  center.longitude * Math.PI / 180;

        // A zero step would never advance the loop, so 0.3 radians is used, giving 21 points at
        // angles 0, 0.3 up to 6.0.
        if (stepRadians == 0) {
            stepRadians = 0.3;
        }

        for (double angleRadians = 0; angleRadians <= 2 * Math.PI; angleRadians += stepRadians) {

            double angularDistance = radiusInMeters / 6378100;
            double latitude = centerLatitudeRadians + angularDistance * Math.sin(angleRadians);
            // Dividing by the cosine of the center latitude widens the longitude offset so
            // east-west spacing matches the north-south one.
            double longitude = centerLongitudeRadians + (angularDistance * Math.cos(angleRadians)) / Math.cos(centerLatitudeRadians);

            geoPoints.add(new LatLng(latitude * 180 / Math.PI, longitude * 180 / Math.PI));
        }

        return geoPoints;
    }
}
