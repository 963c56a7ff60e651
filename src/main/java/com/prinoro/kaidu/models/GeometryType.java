/*
 * Wraps a geometry as a WKT string. It can be built from an existing WKT string, from a Shape's
 * WKT, or from a circle. A circle's points come from CircleManipulations, are projected with
 * SphericalMercator and are written as a closed POLYGON ring.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.kaidu.utils.CircleManipulations;
import com.prinoro.kaidu.utils.SphericalMercator;
import com.prinoro.maps.customshapes.Shape;

import java.util.ArrayList;

public class GeometryType {

    public String wkt;

    public GeometryType() {}

    public GeometryType(LatLng center, double radius) {
        // If no points come back, wkt stays null.
        ArrayList<LatLng> points = CircleManipulations.getPoints(center, radius, 0.1);
        if (!points.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("POLYGON((");
            String separator = "";
            LatLng firstPoint = null;
            for (LatLng point: points) {
                // The separator is empty only on the first pass, which marks the point that later
                // closes the ring.
                if (separator.isEmpty())
                    firstPoint = point;
                // Each point is written as projected x and then y, so the output looks like
                // "POLYGON((x1 y1,x2 y2,...,x1 y1))".
                stringBuilder.append(separator).append(SphericalMercator.lon2x(point.longitude)).append(" ").append(SphericalMercator.lat2y(point.latitude));
                separator = ",";
            }
            // close the ring with the first point
            if (firstPoint != null) {
                stringBuilder.append(separator)
                        .append(SphericalMercator.lon2x(firstPoint.longitude)).append(" ").append(SphericalMercator.lat2y(firstPoint.latitude));
            }
            stringBuilder.append("))");
            this.wkt = stringBuilder.toString();
        }
    }

    public GeometryType(String wkt)
    {
        this.wkt = wkt;
    }

    public LatLng getPosition()
    {
        return null;
    }

    public GeometryType(Shape shape)
    {
        this.wkt = shape.getWkt();
    }

}
