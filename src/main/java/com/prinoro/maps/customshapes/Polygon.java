/*
 * Models an editable closed polygon on top of SelfDividingLine: the path is drawn as a filled map
 * polygon, and a PolygonValidator built from maxArea and minEdgeAngle sets the valid state.
 * Dragging a vertex updates the path, its two neighbouring phantom vertices, the validation for
 * that vertex and the drawn outline. getWkt exports the vertex path itself as a closed WKT
 * polygon.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.prinoro.maps.customshapes.utils.SphericalMercator;
import com.prinoro.maps.customshapes.validators.PolygonValidator;

import java.util.List;

public class Polygon extends SelfDividingLine {
    public Polygon(Context context,
                   GoogleMap googleMap, MarkerManager markerManager, PolygonManager polygonManager,
                   int maxVertices, double minEdgeAngle, double maxArea, List<LatLng> path) {
        super(context, googleMap, markerManager, polygonManager, maxVertices, path);
        mValidator = new PolygonValidator(maxArea, minEdgeAngle);

        mPolygon = mPolygonCollection.addPolygon(new PolygonOptions()
                .addAll(mPath)
                .geodesic(true)
                .zIndex(100)
                .strokeWidth(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.shapes_boundary_stroke_with))
                .strokeColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_stroke, null))
                .fillColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_fill, null)));

        // With more than two points, the closing edge from the last point back to the first gets a
        // phantom vertex at its midpoint, and the shape is validated. Shorter paths skip both.
        if (path.size() > 2) {
            LatLng startToEnd = SphericalUtil.interpolate(
                    path.get(0), path.get(path.size() - 1),
                    0.5f);
            mPhantomVertices.add(new ShapePhantomVertex(
                    mContext, mMarkerClickableCollection,
                    startToEnd));

            update();
        }
    }

    public Polygon(Context context,
                   GoogleMap googleMap, int maxVertices, double minEdgeAngle, double maxArea, List<LatLng> path) {
        this(context, googleMap, null, null, maxVertices, minEdgeAngle, maxArea, path);
    }

    public Polygon(Context context,
                   GoogleMap googleMap, MarkerManager markerManager,
                   int maxVertices, double minEdgeAngle, double maxArea, List<LatLng> path) {
        this(context, googleMap, markerManager, null, maxVertices, minEdgeAngle, maxArea, path);
    }

    public Polygon(Context context,
                   MarkerManager markerManager, PolygonManager polygonManager,
                   int maxVertices, double minEdgeAngle, double maxArea, List<LatLng> path) {
        this(context, null, markerManager, polygonManager, maxVertices, minEdgeAngle, maxArea, path);
    }

    @Override
    protected void update() {
        mValidator.update(mPath);
        setValid(mValidator.isValid());
    }

    /**
     * Same as update(), but also hands the validator the index of the moved vertex.
     */
    protected void update(int updateVertexIndex) {
        mValidator.update(mPath, updateVertexIndex);
        setValid(mValidator.isValid());
    }

    @Override
    protected void addVertex(LatLng point, int beforeIndex) {
        // Redraws the outline after the base class adds the vertex.
        super.addVertex(point, beforeIndex);
        mPolygon.setPoints(mPath);
    }

    /**
     * Re-centres the phantoms before and after the given vertex on the great-circle midpoints of
     * its two edges. Neighbours and phantoms are fetched through getCyclicItem, so index −1 for
     * the first vertex and size for the last are passed to it as they are, where Corridor skips
     * the missing side. Nothing moves once hasReachedMaxVertices returns true.
     */
    protected void updatePhantomVertices(int shiftVertexIndex) throws RemoteException {
        if (hasReachedMaxVertices())
            return;

        Vertex refVertex = mVertices.get(shiftVertexIndex);
        Vertex pre = mVertices.getCyclicItem(shiftVertexIndex - 1);
        Vertex next = mVertices.getCyclicItem(shiftVertexIndex + 1);
        LatLng preIntermediatePosition = SphericalUtil.interpolate(
                pre.getPosition(), refVertex.getPosition(),
                0.5f);
        LatLng postIntermediatePosition = SphericalUtil.interpolate(
                refVertex.getPosition(), next.getPosition(),
                0.5f);

        mPhantomVertices .getCyclicItem(shiftVertexIndex - 1).setPosition(preIntermediatePosition);
        mPhantomVertices.getCyclicItem(shiftVertexIndex).setPosition(postIntermediatePosition);
    }

    /**
     * Recalculate path if any point position changed
     *
     * @param marker - this is defined point of path (start, end, or any)
     */
    @Override
    public void onVertexDrag(Marker marker) {
        for (int i = 0; i < mVertices.size(); i++) {
            if (mVertices.get(i).equals(marker)) {
                mPath.set(i, marker.getPosition());
                try {
                    updatePhantomVertices(i);
                } catch (RemoteException e) {
                }

                // The validator is told which vertex moved. The outline below is redrawn even when
                // no vertex matched.
                update(i);
                break;
            }
        }

        mPolygon.setPoints(mPath);
    }

    @Override
    public void remove() throws RemoteException {
        // Base parts go first; a second call finds mPolygon null and throws RemoteException.
        super.remove();

        if (mPolygon == null) {
            throw new RemoteException("No polygon defined");
        }

        mPolygon.remove();
        mPolygon = null;
    }

    @Override
    public String getWkt() {
        StringBuilder builder = new StringBuilder();
        // Exports the vertex path itself, not a derived boundary. The first point is repeated to
        // close the ring, so a triangle A, B, C gives four coordinates. An empty path gives an
        // empty string.
        if (!mPath.isEmpty()) {
            builder.append("POLYGON((");

            String separator = "";
            LatLng initialPoint = null;
            for (LatLng point : mPath) {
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
}
