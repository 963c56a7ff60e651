/*
 * Keeps an editable chain of map markers: one draggable vertex per path point and one tappable
 * phantom marker midway along each pair of consecutive points. Tapping a phantom turns it into a
 * real vertex and replaces it with two phantoms, one on each side. Once the vertex count reaches
 * mMaxVertices, every phantom is dropped. mVertices and mPath stay index-aligned, and the phantom
 * at index i sits between vertices i and i+1. Subclasses supply update() to redraw the shape and
 * must assign mPolygon before setValid is called.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.prinoro.maps.customshapes.utils.CyclicArray;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public abstract class SelfDividingLine extends Shape {

    protected PolygonManager.Collection mPolygonCollection;
    /**
     * Not assigned in this class; setValid dereferences it.
     */
    protected com.google.android.gms.maps.model.Polygon mPolygon;

    protected CyclicArray<ShapeVertex> mVertices = new CyclicArray<>();
    protected CyclicArray<ShapePhantomVertex> mPhantomVertices = new CyclicArray<>();
    /**
     * Parallel to mVertices: every append or insert writes both lists at the same index.
     */
    protected CyclicArray<LatLng> mPath = new CyclicArray<>();

    /**
     * Limit read by hasReachedMaxVertices; the constructor appends the whole path without checking
     * it.
     */
    protected int mMaxVertices;

    protected SelfDividingLine(Context context,
                               GoogleMap map,
                               MarkerManager markerManager,
                               PolygonManager polygonManager,
                               int maxVertices,
                               List<LatLng> path) {
        super(context, map, markerManager);
        // A PolygonManager is built from the map when none is passed, so one of the two is
        // required.
        if (map == null && polygonManager == null) {
            throw new InvalidParameterException("Either map or polygonManager needs to be provided");
        }
        mMaxVertices = maxVertices;
        // Fewer than two points would give no segment, and so no phantom vertex.
        if (path.size() < 2) {
            throw new InvalidParameterException("path parameter needs to have at least 2 points");
        }
        if (polygonManager == null) {
            polygonManager = new PolygonManager(map);
        }
        mPolygonCollection = polygonManager.newCollection();
        // Appending in order gives n vertices and n-1 phantoms; for example, 3 points give
        // phantoms at indices 0 and 1.
        for (LatLng position : path) {
            appendVertex(position);
        }
    }

    protected abstract void update();

    /**
     * Adds a new vertex
     *
     * @param position vertex position
     */
    protected void appendVertex(LatLng position) {
        // Read before the add so that the midpoint lies between the previous last vertex and the
        // new one.
        ShapeVertex last = mVertices.isEmpty()
                ? null
                : mVertices.get(mVertices.size() - 1);
        mVertices.add(new ShapeVertex(mContext, mMarkerDraggableCollection, position));
        mPath.add(position);
        if (last != null) {
            try {
                // Great-circle midpoint (fraction 0.5) of the two vertices; if reading the
                // previous position throws, the vertex is kept without a phantom.
                mPhantomVertices.add(new ShapePhantomVertex(mContext,
                        mMarkerClickableCollection,
                        SphericalUtil.interpolate(last.getPosition(), position, .5)));
            } catch (RemoteException e) {

            }
        }
    }

    protected void addVertex(LatLng position, int index) {
        // Inserts without creating phantoms; onVertexTap adds those itself.
        mVertices.add(index, new ShapeVertex(mContext, mMarkerDraggableCollection, position));
        mPath.add(index, position);
    }

    @Override
    public void onVertexBeginDragging(Marker marker) {
        for (ShapeVertex vertex : mVertices) {
            if (vertex.equals(marker)) {
                vertex.setActive(true);
                break;
            }
        }
    }

    @Override
    public void onVertexEndDragging(Marker marker) {
        for (ShapeVertex vertex : mVertices) {
            if (vertex.equals(marker)) {
                // Applies the final drag position through the subclass before restoring the
                // inactive icon.
                onVertexDrag(marker);
                vertex.setActive(false);
                break;
            }
        }
    }

    /**
     * Adds a vertex at the given phantom marker's index and two new phantom markers around the new vertex
     *
     * @param marker:Marker marker the phantom marker to be replaced by a new vertex
     */
    @Override
    public void onVertexTap(Marker marker) {
        if (hasReachedMaxVertices()) {
            // Must not allow any more vertex
            return;
        }
        // Phantom i lies between vertices i and i+1, so the new vertex goes at i+1: with 3
        // vertices, tapping phantom 1 inserts at index 2 and the old vertex 2 moves to index 3.
        for (int i = 0; i < mPhantomVertices.size(); i++) {
            if (mPhantomVertices.get(i).equals(marker)) {
                // Convert phantom vertex in a real vertex, taking the phantom vertex position
                addVertex(marker.getPosition(), i + 1);
                // Add two phantom vertices between both new vertex and both existing neighbours
                Vertex vA = mVertices.getCyclicItem(i);
                // After the insert, index i holds the vertex before the new one and i+2 the vertex
                // after it.
                Vertex vB = mVertices.getCyclicItem(i + 2);
                try {
                    LatLng pA = SphericalUtil.interpolate(vA.getPosition(), marker.getPosition(), 0.5);
                    LatLng pB = SphericalUtil.interpolate(marker.getPosition(), vB.getPosition(), 0.5);
                    // Removes old phantom marker
                    mPhantomVertices.get(i).remove();
                    // Removing both the map marker and the list entry keeps phantom indices
                    // aligned with the segments.
                    mPhantomVertices.remove(i);
                    // and replaces with two of half the length
                    mPhantomVertices.add(i, new ShapePhantomVertex(mContext, mMarkerClickableCollection, pA));
                    mPhantomVertices.add(i + 1, new ShapePhantomVertex(mContext, mMarkerClickableCollection, pB));
                    // When it has reached max points, we remove all phantom vertices
                    if (hasReachedMaxVertices()) {
                        for (ShapePhantomVertex phantomVertex : mPhantomVertices) {
                            phantomVertex.remove();
                        }
                        mPhantomVertices.clear();
                    }
                } catch (RemoteException e) {
                    // Returns before update(), and the inserted vertex stays in place.
                    return;
                }
                // And updates shape
                update();
                break;
            }
        }
    }

    @Override
    public void remove() throws RemoteException {
        // Each marker is removed from the map before the lists are cleared; a vertex whose marker
        // is already gone throws RemoteException out of this method.
        for (Vertex v : mVertices) {
            v.remove();
        }
        mVertices.clear();
        for (Vertex v: mPhantomVertices) {
            v.remove();
        }
        mPhantomVertices.clear();
        mPath.clear();
    }

    /**
     * Checks whether max number of vertices has been reached or not
     *
     * @return boolean true if max number of vertices has been reached
     */
    protected boolean hasReachedMaxVertices() {
        // Uses >= so that a path already longer than the limit also counts as full.
        return mVertices.size() >= mMaxVertices;
    }

    @Override
    protected void setValid(boolean valid) {
        super.setValid(valid);
        // Colours come from resources and are applied to both fill and stroke.
        if (valid) {
            mPolygon.setFillColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_fill, null));
            mPolygon.setStrokeColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_boundary_stroke, null));
        } else {
            mPolygon.setFillColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_invalid_boundary_fill, null));
            mPolygon.setStrokeColor(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_invalid_boundary_stroke, null));
        }
    }

    public ArrayList<LatLng> getPoints() {
        // Returns the live path list, not a copy, so changes made by the caller alter this shape's
        // path.
        return mPath;
    }
}
