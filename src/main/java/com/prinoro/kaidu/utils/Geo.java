/*
 * Static geographic helpers with no shared state: haversine distance in meters, decimal degrees to
 * and from degree-minute-second form, hemisphere-labelled formatting through string resources, and
 * foot/meter conversion.
 */
package com.prinoro.kaidu.utils;

import android.content.Context;

import com.prinoro.kaidu.R;

public class Geo {
    private static final int METER_CONVERSION = 1609;
    private static final double EARTH_RADIOUS = 3958.75d;

    /**
     * Haversine formula: c is the central angle in radians between the two points.
     */
    public final static double distanceFrom(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The radius is in miles, so dist is in miles; METER_CONVERSION, meters per mile, turns it
        // into meters, and floatValue cuts the result to float precision.
        double dist = EARTH_RADIOUS * c;

        return Double.valueOf(dist * METER_CONVERSION).floatValue();
    }

    /**
     * Minutes and seconds are truncated, not rounded; e.g. 10.75 gives fraction 0.75, min 45.0,
     * sec 0, so "10°45′0″".
     */
    public static String decimalToDMS(double coord) {
        String output;
        int deg;
        double deltaDeg, min, deltaMin, sec;
        deg = (int) coord;
        deltaDeg = coord % 1;
        min = 60 * deltaDeg;
        deltaMin = min % 1;
        sec = 60 * deltaMin;

        output = (String.valueOf(deg) + "°" + String.valueOf((int) min) + "′" + String.valueOf((int) sec)) + "" +
                "″";

        return output;
    }

    /**
     * The sign comes only from input, so deg, min and sec are taken as non-negative; e.g. "S", 33,
     * 52, 12 gives -(33 + 0.8667 + 0.0033) = -33.87.
     */
    public static double DMSToDecimal(String input, double deg, double min, double sec) {
        double degrees;
        double sign;

        degrees = (Math.floor(min) / 60) + (sec / 3600);
        degrees = Math.floor(deg) + degrees;
        sign = ("W".equals(input) || "S".equals(input)) ? -1 : 1;
        degrees = degrees * sign;

        return degrees;
    }

    public static String getFormattedCoordinatePart(double coordinateInDegrees, boolean latitude, Context context) {
        boolean positive = coordinateInDegrees >= 0;
        coordinateInDegrees = Math.abs(coordinateInDegrees);

        // Keeps only the fractional degree, in seconds: 48.8584 gives 3090.24, so minutes 51.504
        // (floored to 51) and seconds 30.24.
        double seconds = ((coordinateInDegrees * 3600) % 3600);

        double minutes = seconds / 60;
        seconds = (seconds % 60);

        int coordNamePartId;

        if(latitude) {
            coordNamePartId = positive ? R.string.coordinates_format_lat_north :
                    R.string.coordinates_format_lat_south;
        } else {
            coordNamePartId = positive ? R.string.coordinates_format_lon_east :
                    R.string.coordinates_format_lon_west;
        }

        return context.getResources().getString(coordNamePartId,
                context.getResources().getString(R.string.coordinates_format, Math.floor(coordinateInDegrees),
                    Math.floor(minutes), seconds));
    }

    public static String getFormattedLonInDegree(double lon) {
        // Rounding to whole seconds first carries the rounding into minutes and degrees; the
        // direction comes from second because degree truncates to 0 for -0.5, which yields
        // "0°30'0"W".
        int second = ((int) Math.round(lon  * 3600));

        int degree = second / 3600;

        int remainder = Math.abs(second % 3600);

        int min = remainder / 60;
        int sec = remainder % 60;

        String direction;

        direction = (second >= 0) ? "E" : "W";

        return Math.abs(degree) + "°" + min + "'" + sec + "\"" + direction;
    }

    public static double footToMeter(double feet) {
        return feet * 0.3048;
    }

    public static double meterToFoot(double meter) {
        return meter / 0.3048;
    }
}
