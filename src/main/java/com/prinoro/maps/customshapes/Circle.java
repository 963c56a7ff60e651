/*
 * Draws an editable circle on a Google Map: a filled circle, a draggable center vertex and an
 * indicator line whose length follows the radius. Dragging the center moves the circle and
 * indicator together, and setRadius resizes both. getWkt exports points sampled around the circle
 * as a closed WKT polygon in SphericalMercator coordinates.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.prinoro.maps.customshapes.utils.CircleManipulations;
import com.prinoro.maps.customshapes.utils.SphericalMercator;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class Circle extends Shape {

    protected com.google.android.gms.maps.model.Circle mCircle;
    protected double mMinRadius;
    protected double mMaxRadius;
    protected ShapeVertex mCenter;
    protected ShapeIndicatorLine mIndicator;

    /**
     * Each shorter constructor ends in the nine-argument one, passing null for any manager it does
     * not take. Those without min and max pass 0 for both.
     */
    public Circle(Context context, GoogleMap googleMap, LatLng center, double radius, double min, double max) {
        this(context, googleMap, null, null, null, center, radius, min, max);
    }

    public Circle(Context context, GoogleMap googleMap, MarkerManager markerManager, LatLng center, double radius, double min, double max) {
        this(context, googleMap, markerManager, null, null, center, radius, min, max);
    }

    public Circle(Context context, MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager, LatLng center, double radius, double min, double max) {
        this(context, null, markerManager, polygonManager, polylineManager, center, radius, min, max);
    }

    public Circle(Context context, MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager, LatLng center, double radius) {
        this(context, null, markerManager, polygonManager, polylineManager, center, radius, 0, 0);
    }

    public Circle(Context context, GoogleMap googleMap, MarkerManager markerManager, LatLng center, double radius) {
        this(context, googleMap, markerManager, null, null, center, radius, 0, 0);
    }

    public Circle(Context context, GoogleMap googleMap, LatLng center, double radius) {
        this(context, googleMap, center, radius, 0, 0);
    }

    public Circle(Context context, GoogleMap googleMap, MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager, LatLng center, double radius, double min, double max) {
        super(context, googleMap, markerManager);

        // The circle itself is added to the map, which also gives a PolylineManager for the
        // indicator line when none is given.
        if (googleMap == null) {
            throw new InvalidParameterException("map needs to be provided");
        }

        mMinRadius = min;
        mMaxRadius = max;

        mCenter = new ShapeVertex(context, mMarkerDraggableCollection, center);

        // zIndex 100 is the same level Corridor and Polygon use. Stroke and fill come from the
        // shared boundary color resources.
        mCircle = googleMap.addCircle(
                new CircleOptions()
                        .center(center)
                        .radius(radius)
                        .zIndex(100)
                        .strokeColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_stroke, null))
                        .fillColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_fill, null)));

        // Only reached with a non-null map, because the check above rejects a null map.
        if (polylineManager == null) {
            polylineManager = new PolylineManager(googleMap);
        }

        // The indicator starts at the center with a length equal to the radius, and with 0 in the
        // slot where Corridor passes a heading.
        mIndicator = new ShapeIndicatorLine(context, mMarkerDraggableCollection, polylineManager.newCollection(), center, radius, 0);
    }

    /**
     * Circle and indicator are resized together so the indicator keeps spanning one radius.
     */
    public void setRadius(double radius) {
        mCircle.setRadius(radius);
        mIndicator.setLength(radius);
    }

    @Override
    public void onVertexDrag(Marker marker) {
        // Only the center marker moves the shape; the circle and the indicator both follow its new
        // position.
        if (mCenter.equals(marker)) {
            mCircle.setCenter(marker.getPosition());
            mIndicator.setPosition(marker.getPosition());
        }
    }

    @Override
    public void onVertexBeginDragging(Marker marker) {
        // The center is activated without checking the marker, since it is the only vertex this
        // shape creates.
        mCenter.setActive(true);
    }

    @Override
    public void onVertexEndDragging(Marker marker) {
        // Applies the drop position before clearing the active state, so the last move is not
        // lost.
        onVertexDrag(marker);
        mCenter.setActive(false);
    }

    @Override
    public void onVertexTap(Marker marker) {

    }

    @Override
    public void remove() throws RemoteException {
        // mCircle is set to null below, so a second remove call throws RemoteException here.
        if (mCircle == null) {
            throw new RemoteException("No circle defined");
        }
        mCircle.remove();
        mCircle = null;
        mCenter.remove();
        mIndicator.remove();
    }

    public LatLng getPosition() {
        return mCircle.getCenter();
    }

    public double getRadius() {
        return mCircle.getRadius();
    }

    @Override
    public String getWkt() {
        StringBuilder builder = new StringBuilder();

        // Points come from CircleManipulations.getPoints for the current center and radius. An
        // empty result gives an empty string rather than a polygon.
        ArrayList<LatLng> circlePoints = CircleManipulations.getPoints(mCircle.getCenter(), mCircle.getRadius(), 0.1d);
        if (!circlePoints.isEmpty()) {
            builder.append("POLYGON((");

            String separator = "";
            LatLng initialPoint = null;
            for (LatLng point : circlePoints) {
                // The empty separator marks the first pass, where the first point is kept to close
                // the ring.
                if (separator.isEmpty()) {
                    initialPoint = point;
                }

                builder.append(separator)
                        //<X> <Y>
                        .append(SphericalMercator.lon2x(point.longitude))
                        .append(" ")
                        .append(SphericalMercator.lat2y(point.latitude));
                separator = ",";
            }
            // Repeating the first point closes the ring, as WKT polygons require: points A, B, C
            // give POLYGON((xA yA,xB yB,xC yC,xA yA)).
            if (initialPoint != null) {
                builder.append(separator)
                        .append(SphericalMercator.lon2x(initialPoint.longitude))
                        .append(" ")
                        .append(SphericalMercator.lat2y(initialPoint.latitude));
            }
            builder.append("))");
        }

        return builder.toString();
    }
}
