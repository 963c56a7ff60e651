/*
 * Marker for a vertex that is not yet real: it shows a phantom icon and cannot be dragged, so it
 * reacts only to taps.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.collections.MarkerManager;

public class  ShapePhantomVertex extends Vertex {

    /**
     * Shared by all instances and loaded on the first construction.
     */
    protected static BitmapDescriptor mIcon;

    protected ShapePhantomVertex(Context context,
                                 MarkerManager.Collection markersCollection,
                                 LatLng position) {
        super(context, markersCollection, position);
        if (mIcon == null) {
            mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_shapes_phantom_vertex);
        }
        mMarker.setIcon(mIcon);
        mMarker.setDraggable(false);
    }

}
