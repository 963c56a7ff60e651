/*
 * Converts between degrees and spherical Mercator meters on a sphere of RADIUS; each x/y function
 * inverts its lon/lat counterpart.
 */
package com.prinoro.kaidu.utils;

public class SphericalMercator {
  /** Base Map Radius, or earth equatorial radius (meters) */
  public static final double RADIUS = 6378137.0;

  public static double y2lat(double y) {
    double latitude = Math.atan(Math.exp(y / RADIUS)) * 2 - Math.PI / 2;
    return Math.toDegrees(latitude);
  }

  public static double x2lon(double x) {
    return Math.toDegrees(x/RADIUS);
  }

  public static double lat2y(final double lat) {
    double rad = Math.toRadians(lat);
    // Grows without bound as lat approaches ±90.
    return Math.log(Math.tan((Math.PI / 4) + (rad / 2))) * RADIUS;
  }

  public static double lon2x(final double lon) {
    return Math.toRadians(lon) * RADIUS;
  }
}
