/*
 * Draggable vertex marker that swaps between an inactive and an active icon to show when it is
 * being dragged.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.collections.MarkerManager;

public class    ShapeVertex extends Vertex {

    /**
     * Icons are static and shared: the inactive one loads on first construction, the active one on
     * first activation.
     */
    protected static BitmapDescriptor mIconInactive;
    protected static BitmapDescriptor mIconActive;
    protected boolean mIsActive = false;

    protected ShapeVertex(Context context,
                          MarkerManager.Collection markersCollection,
                          LatLng position) {
        super(context, markersCollection, position);
        if (mIconInactive == null) {
            mIconInactive = BitmapDescriptorFactory.fromResource(R.drawable.ic_shapes_vertex);
        }
        mMarker.setIcon(mIconInactive);
        mMarker.setDraggable(true);
    }

    public void setActive(boolean active) {
        // The icon changes only on a real state switch, so repeated calls with the same value
        // change nothing visible.
        if (mIsActive != active) {
            if (active) {
                if (mIconActive == null) {
                    mIconActive = BitmapDescriptorFactory.fromResource(R.drawable.ic_shapes_vertex_active);
                }
                mMarker.setIcon(mIconActive);
            } else {
                mMarker.setIcon(mIconInactive);
            }
        }
        mIsActive = active;
    }
}
