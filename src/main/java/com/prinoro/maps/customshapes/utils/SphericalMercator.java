package com.prinoro.maps.customshapes.utils;

/**
 * Spherical Mercator conversions in meters on the equatorial radius. lat2y/y2lat and lon2x/x2lon
 * are inverse pairs.
 */
public class SphericalMercator {
    public final static double RADIUS = 6378137.0; /* in meters on the equator */

    /* Converts x value to lontigude */
    public static double x2lon(double x) {
        return Math.toDegrees(x / RADIUS);
    }

    /* Converts y value to latitude */
    public static double y2lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - (Math.PI / 2));
    }

    /* Converts latitude to y value */
    public static double lat2y(double lat) {
        // y grows without bound as latitude approaches the poles.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * RADIUS;
    }

    /* Converts longitude to x value */
    public static double lon2x(double lon) {
        return Math.toRadians(lon) * RADIUS;
    }
}
