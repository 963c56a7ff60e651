/*
 * Models an editable corridor: a center line of vertices kept by SelfDividingLine, drawn as a
 * polyline and wrapped by a boundary polygon lying width meters out on both sides, with an
 * indicator line on the first segment. A vertex drag updates, in order, the path entry, the nearby
 * phantom vertices, the indicator when one of the first two vertices moved, the polyline and then
 * the boundary. CorridorValidator then sets the valid state, and getWkt exports the latest
 * boundary.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.prinoro.maps.customshapes.utils.SphericalMercator;
import com.prinoro.maps.customshapes.validators.CorridorValidator;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Corridor extends SelfDividingLine {
    protected PolylineManager.Collection mPolylineCollection;
    /**
     * Holds the boundary from the last updateBoundary call; getWkt reads it, so it is only as
     * fresh as that call.
     */
    protected ArrayList<LatLng> mBoundaryPath;
    protected Polyline mPolyline;
    protected ShapeIndicatorLine mIndicator;
    protected double mWidth;

    /**
     * Angle step in degrees for rounding outer corners, one static value shared by all corridors.
     */
    protected static double arcSmoothness = 5d;

    public Corridor(Context context,
                    GoogleMap googleMap, MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager,
                    double width, int maxVertices, double maxLength, double minWidth, double maxWidth, List<LatLng> path) {
        super(context, googleMap, markerManager, polygonManager, maxVertices, path);

        mBoundaryPath = new ArrayList<>();

        if (googleMap == null && polylineManager == null) {
            throw new InvalidParameterException("Either map or polylineManager needs to be provided");
        }

        // Width and validator are set before update() below, which reads both.
        mWidth = width;
        mValidator = new CorridorValidator(maxLength, width, minWidth, maxWidth);

        if (polylineManager == null) {
            polylineManager = new PolylineManager(googleMap);
        }
        mPolylineCollection = polylineManager.newCollection();
        mPolyline = mPolylineCollection.addPolyline(
                new PolylineOptions()
                        .addAll(mPath)
                        .geodesic(true)
                        .zIndex(100)
                        .color(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_indicator, null))
                        .width(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.shapes_indicator_stroke_with)));

        // update() creates the boundary polygon. updateIndicator() creates the indicator only when
        // there are at least two vertices.
        update();
        updateIndicator();
    }

    public Corridor(Context context,
                    GoogleMap googleMap, double width, int maxVertices, double maxLength, double minWidth, double maxWidth, List<LatLng> path) {
        this(context, googleMap, null, null, null, width, maxVertices, maxLength, minWidth, maxWidth, path);
    }

    public Corridor(Context context,
                    MarkerManager markerManager, PolygonManager polygonManager, PolylineManager polylineManager,
                    double width, int maxVertices, double maxLength, double minWidth, double maxWidth, List<LatLng> path) {
        this(context, null, markerManager, polygonManager, polylineManager, width, maxVertices, maxLength, minWidth, maxWidth, path);
    }

    public Corridor(Context context,
                    GoogleMap googleMap, MarkerManager markerManager,
                    double width, int maxVertices, double maxLength, double minWidth, double maxWidth, List<LatLng> path) {
        this(context, googleMap, markerManager, null, null, width, maxVertices, maxLength, minWidth, maxWidth, path);
    }

    @Override
    protected void addVertex(LatLng point, int beforeIndex) {
        super.addVertex(point, beforeIndex);
        mPolyline.setPoints(mPath);
    }

    @Override
    protected void update() {
        updateBoundary();
    }

    /**
     * Recomputes the full boundary from the current path. The polygon is created on the first call
     * and only gets new points after that. Validation runs on the center line, not on the
     * boundary.
     */
    protected void updateBoundary() {
        mBoundaryPath.clear();
        mBoundaryPath.addAll(calculateBoundary(mPath, mWidth));

        if (mPolygon == null)
        {
            mPolygon = mPolygonCollection.addPolygon(new PolygonOptions()
                    .addAll(mBoundaryPath)
                    .geodesic(true)
                    .zIndex(100)
                    .strokeWidth(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.shapes_boundary_stroke_with))
                    .strokeColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_stroke, null))
                    .fillColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_fill, null)));
        }
        else
        {
            mPolygon.setPoints(mBoundaryPath);
        }

        mValidator.update(mPath);
        setValid(mValidator.isValid());
    }

    /**
     * Builds a closed outline by offsetting the path on one side, then walking the reversed path,
     * where the same left-hand offset falls on the other side. Example: A→B heading north gives
     * west points A', B'; then B→A heading south gives east points B'', A''. The path must be an
     * ArrayList, and it is cloned so reversing does not reorder the caller's list, such as mPath.
     */
    public static List<LatLng> calculateBoundary(List<LatLng> path, double width) {
        List<LatLng> pathToCalculate = (ArrayList) ((ArrayList) path).clone();
        List<LatLng> boundaryPoints = new ArrayList<>();
        List<LatLng> firstSideCorridorPoints = calculateHalfBoundary(pathToCalculate, width);
        boundaryPoints.addAll(firstSideCorridorPoints);

        Collections.reverse(pathToCalculate);
        List<LatLng> secondSideCorridorPoints = calculateHalfBoundary(pathToCalculate, width);
        boundaryPoints.addAll(secondSideCorridorPoints);

        return boundaryPoints;
    }

    /**
     * Offsets each segment at heading − 90°, the left of travel, and joins the corners. Outer
     * corners get an arc of points and inner ones a miter point. A path of fewer than two points
     * gives an empty list.
     */
    protected static List<LatLng> calculateHalfBoundary(List<LatLng> path, double width) {
        List<LatLng> points = new ArrayList<>();
        double previousSegmentHeading = 0;
        LatLng previousOffsetPoint = null;

        for (int currentPointIndex = 0; currentPointIndex < path.size() - 1; currentPointIndex++)
        {
            LatLng currentPoint = path.get(currentPointIndex);
            LatLng nextPoint = path.get(currentPointIndex + 1);
            double currentSegmentHeading = SphericalUtil.computeHeading(currentPoint, nextPoint);
            double currentSegmentHeadingPerpendicular = currentSegmentHeading - 90;

            LatLng currentPointCorridorPoint = SphericalUtil.computeOffset(currentPoint, width, currentSegmentHeadingPerpendicular);
            LatLng nextPointCorridorPoint = SphericalUtil.computeOffset(nextPoint, width, currentSegmentHeadingPerpendicular);

            // The first segment is simply offset sideways
            if (currentPointIndex == 0)
            {
                // The first segment has no corner, so both offset endpoints are added unchanged
                // below.
                previousOffsetPoint = nextPointCorridorPoint;
            }
            else
            {
                // The angle between two successive segments
                double angle = (previousSegmentHeading - currentSegmentHeading + 360.0) % 360.0;

                // If the angle is highly obtuse, then the corridor arc is required to be rounded
                // In more standard terms, if the angle is "outer angle", then the corridor arc is rounded
                if (angle > 180d) {
                    // A right turn puts the left side outside. Previous heading 0° then 90° gives
                    // angle (0 − 90 + 360) % 360 = 270, so 90° of arc must be filled around the
                    // corner.
                    double outerAngle = 360d - angle;
                    // With arcSmoothness 5, those 90° split into floor(90 / 5) = 18 pieces of 5°.
                    // Starting at the previous perpendicular (−90°), the loop adds the 17 inner
                    // points at −85° to −5°, and the current segment's offsets follow. An outer
                    // angle under 10° adds no arc point.
                    double outerAngleRangeAngleCount = Math.floor(outerAngle / arcSmoothness);
                    double outerAngleRangePieceAngle = outerAngle / outerAngleRangeAngleCount;
                    double rangeStartHeading = previousSegmentHeading - 90d;
                    for (double outerAnglePieceIndex = 1; outerAnglePieceIndex < outerAngleRangeAngleCount; outerAnglePieceIndex++) {
                        double pieceOrientation = outerAnglePieceIndex * outerAngleRangePieceAngle;
                        LatLng pieceAngleCorridorPoint = SphericalUtil.computeOffset(currentPoint, width, rangeStartHeading + pieceOrientation);
                        points.add(pieceAngleCorridorPoint);
                    }
                    previousOffsetPoint = nextPointCorridorPoint;
                } else {
                    // Get the bisection
                    double halfAngle = angle / 2;

                    // Move results of rotation in a line perpendicular to bisection
                    currentPointCorridorPoint = SphericalUtil.computeOffset(currentPoint, width / Math.cos(Math.toRadians(halfAngle)), previousSegmentHeading - 90d - halfAngle);

                    // Remove previous point, which should have been an arc
                    points.remove(previousOffsetPoint);

                    // The left side is inside here, including angle 0 for a straight run. The
                    // start point was moved to the miter, width / cos(angle / 2) out: previous 90°
                    // then 0° gives angle 90 and a point 1.414 × width out at heading −45°. The
                    // old end point was removed. If the heading from the miter to the next end
                    // point rounds to 0 or more, the end point is set from nextPoint along the
                    // perpendicular at width minus their distance over tan(angle − 90°), clamped
                    // to ±width, and the miter is dropped.
                    if (Math.round(SphericalUtil.computeHeading(currentPointCorridorPoint, nextPointCorridorPoint)) >= 0) //check line segment direction
                    {
                        // Find point of intersection between two lines. Chord used as a line for the triangle.
                        previousOffsetPoint = SphericalUtil.computeOffset(nextPoint,
                                Math.min(width, Math.max(-width, width - SphericalUtil.computeDistanceBetween(currentPointCorridorPoint, nextPointCorridorPoint) / Math.tan(Math.toRadians(angle - 90d)))),
                                currentSegmentHeadingPerpendicular);

                        // Setting the miter to null keeps the check below from adding it, so only
                        // the moved end point goes in.
                        currentPointCorridorPoint = null;
                    }
                    else {
                        previousOffsetPoint = nextPointCorridorPoint;
                    }
                }
            }

            // Each pass adds its start point, if any, then its end point, which the next pass may
            // remove.
            if (currentPointCorridorPoint != null) {
                points.add(currentPointCorridorPoint);
            }
            points.add(previousOffsetPoint);

            previousSegmentHeading = currentSegmentHeading;
        }

        return points;
    }

    /**
     * Places the indicator on the first segment, at length/3 + length/8 × min(2 × width / length,
     * 1) from the first vertex. A 300 m segment with width 50 gives 100 + 37.5 × 0.333 = 112.5 m.
     * The indicator is created on the first call and afterwards only moved and turned. A
     * RemoteException is ignored.
     */
    protected void updateIndicator() {
        if (mVertices.size() <= 1) {
            return;
        }

        try {
            LatLng firstVertex = mVertices.get(0).getPosition();
            LatLng secondVertex = mVertices.get(1).getPosition();
            double heading = SphericalUtil.computeHeading(firstVertex, secondVertex);
            double length = SphericalUtil.computeDistanceBetween(firstVertex, secondVertex);
            LatLng position = SphericalUtil.computeOffset(
                    firstVertex,
                    (length / 3d) +
                            ((length / 8d) * Math.min(2d * mWidth / length, 1)),
                    heading
            );

            if (mIndicator == null) {
                mIndicator = new ShapeIndicatorLine(
                        mContext, mMarkerDraggableCollection, mPolylineCollection,
                        position, mWidth, heading
                );
            } else {
                mIndicator.setPosition(position);
                mIndicator.setHeading(heading);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Re-centres the phantom vertices beside the given vertex k on great-circle midpoints: phantom
     * k−1 sits between vertices k−1 and k, and phantom k between k and k+1. End vertices have one
     * neighbour, so with four vertices index 0 moves only phantom 0 and index 3 only phantom 2.
     * Nothing moves once hasReachedMaxVertices returns true.
     */
    protected void updatePhantomVertices(int shiftVertexIndex) throws RemoteException {
        if (hasReachedMaxVertices())
            return;

        Vertex refVertex = mVertices.get(shiftVertexIndex);

        if (shiftVertexIndex > 0)
        {
            LatLng preIntermediatePosition = SphericalUtil.interpolate(
                    mVertices.get(shiftVertexIndex - 1).getPosition(), refVertex.getPosition(),
                    0.5f
            );
            mPhantomVertices.get(shiftVertexIndex - 1).setPosition(preIntermediatePosition);
        }

        if (shiftVertexIndex < mVertices.size() - 1)
        {
            LatLng postIntermediatePosition = SphericalUtil.interpolate(
                    refVertex.getPosition(), mVertices.get(shiftVertexIndex + 1).getPosition(),
                    0.5f
            );
            mPhantomVertices.get(shiftVertexIndex).setPosition(postIntermediatePosition);
        }
    }

    /**
     * Recalculate path if any point position changed
     * @param marker - this is defined point of path (start, end, or any)
     */
    @Override
    public void onVertexDrag(Marker marker) {
        // Finds the dragged marker's index. The indicator depends only on vertices 0 and 1, so
        // other indices skip it.
        for (int i = 0; i < mVertices.size(); i++) {
            if (mVertices.get(i).equals(marker)) {
                mPath.set(i, marker.getPosition());
                try {
                    updatePhantomVertices(i);
                } catch (RemoteException e) {
                }

                if (i < 2) {
                    updateIndicator();
                }
                break;
            }
        }
        // The polyline and the boundary are redrawn even when no vertex matches.
        mPolyline.setPoints(mPath);

        update();
    }

    @Override
    public void remove() throws RemoteException {
        // Base parts go first; a second call finds these fields null and throws RemoteException.
        super.remove();

        if (mPolyline == null) {
            throw new RemoteException("No polyline defined");
        }

        if (mIndicator == null) {
            throw new RemoteException("No indicator defined");
        }

        if (mPolygon == null) {
            throw new RemoteException("No polygon defined");
        }

        mPolyline.remove();
        mPolyline = null;
        mIndicator.remove();
        mIndicator = null;
        mPolygon.remove();
        mPolygon = null;
    }

    @Override
    public String getWkt() {
        StringBuilder builder = new StringBuilder();
        // Exports the last computed boundary, closed by repeating its first point. An empty
        // boundary, as from a path of fewer than two points, gives an empty string.
        if (!mBoundaryPath.isEmpty()) {
            builder.append("POLYGON((");

            String separator = "";
            LatLng initialPoint = null;
            for (LatLng point : mBoundaryPath) {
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

    public double getWidth() {
        return mWidth;
    }
}
