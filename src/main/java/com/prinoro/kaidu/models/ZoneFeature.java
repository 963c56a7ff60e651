/*
 * Geometry of a zone (circle, polygon or corridor) plus its height band, built from a custom map
 * shape and drawn back onto a GoogleMap. Vertices are stored as a Vertex list, while the LatLng
 * getters and setters convert at the edges and are excluded from the database mapping. For
 * drawing, circles use their center and radius directly, while corridors are first expanded into a
 * boundary polygon.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.SphericalUtil;
import com.prinoro.maps.customshapes.Circle;
import com.prinoro.maps.customshapes.Corridor;
import com.prinoro.maps.customshapes.Polygon;
import com.prinoro.maps.customshapes.Shape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@IgnoreExtraProperties
public class ZoneFeature {

    public FeatureType type = FeatureType.POLYGON;
    /**
     * Stored under the key "coordinates" in both the database and JSON.
     */
    @PropertyName("coordinates")
    @SerializedName("coordinates")
    public ArrayList<Vertex> points = new ArrayList<>();
    /**
     * Circle radius, or corridor width for corridors.
     */
    public double radius;
    public Vertex center;
    public ZoneFeatureHeight height;

    public ZoneFeature() {}

    /**
     * Any other shape keeps the default POLYGON type with no points.
     */
    public ZoneFeature(Shape shape, ZoneFeatureHeight height) {
        this.height = height;
        if (shape instanceof Circle) {
            this.type = FeatureType.CIRCLE;
            this.center = new Vertex(((Circle) shape).getPosition());
            this.radius = ((Circle) shape).getRadius();
        } else if (shape instanceof Polygon) {
            this.type = FeatureType.POLYGON;
            setPoints(((Polygon) shape).getPoints());
        } else if (shape instanceof Corridor) {
            this.type = FeatureType.CORRIDOR;
            this.radius = ((Corridor) shape).getWidth();
            setPoints(((Corridor) shape).getPoints());
        }
    }

    @Exclude
    public Object addOnMap(GoogleMap map, int fillColor, int strokeWidth, int color) {
        return addOnMap(map, fillColor, strokeWidth, color, false);
    }

    @Exclude
    public Object addOnMap(GoogleMap map, int fillColor, int strokeWidth, int color, boolean clickable) {
        if (type == FeatureType.CIRCLE) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(center.toLatLng()).radius(radius).zIndex(1.0f)
                    .clickable(clickable)
                    .strokeWidth(strokeWidth)
                    .strokeColor(color)
                    .fillColor(fillColor);
            return map.addCircle(circleOptions);
        } else {
            PolygonOptions polygonOptions = new PolygonOptions()
                    .clickable(clickable).zIndex(1.0f)
                    .strokeWidth(strokeWidth)
                    .strokeColor(color)
                    .fillColor(fillColor);
            // Polygons use their vertices as given; corridors are expanded from the centerline by
            // getPerimeterPoints.
            if (type == FeatureType.POLYGON)
                polygonOptions.add(getPoints());
            else
                polygonOptions.addAll(getPerimeterPoints());
            return map.addPolygon(polygonOptions);
        }
    }

    @Exclude
    public void setPoints(List<LatLng> points) {
        // Replaces the existing vertices instead of appending to them.
        this.points.clear();
        for (LatLng point : points) this.points.add(new Vertex(point.latitude, point.longitude));
    }

    @Exclude
    public LatLng[] getPoints() {
        LatLng[] result = new LatLng[points.size()];
        int index = 0;
        for (Vertex point : points) result[index++] = point.toLatLng();
        return result;
    }

    @Exclude
    public List<LatLng> getPerimeterPoints() {
        switch (type) {
            default:
            case CIRCLE:
                // Corners of the circle's bounding square lie at radius times the square root of
                // 2, at bearings 45 and 225; for a 100 m radius that is about 141 m.
                LatLng northEast = SphericalUtil.computeOffset(center.toLatLng(), radius * Math.sqrt(2), 45);
                LatLng southWest = SphericalUtil.computeOffset(center.toLatLng(), radius * Math.sqrt(2), 225);
                return new ArrayList<>(Arrays.asList(northEast, southWest));
            case POLYGON:
                // Fixed-size list backed by the array.
                return Arrays.asList(getPoints());
            case CORRIDOR:
                ArrayList<LatLng> boundary = new ArrayList<>(Arrays.asList(getPoints()));
                return Corridor.calculateBoundary(boundary, radius);
        }
    }


    public enum FeatureType {
        CIRCLE,
        CORRIDOR,
        POLYGON
    }
}
