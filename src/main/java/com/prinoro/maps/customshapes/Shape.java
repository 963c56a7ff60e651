/*
 * Base class for editable shapes that turns Google Maps marker events into vertex callbacks. The
 * constructor creates two marker collections on one MarkerManager. Taps on markers in the
 * clickable collection go to onVertexTap. Drag start, move and end on the draggable collection go
 * to the matching onVertex drag callbacks. Validation state reaches an optional listener through
 * setValid.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;
import com.prinoro.maps.customshapes.validators.IShapeValidationStateListener;
import com.prinoro.maps.customshapes.validators.IShapeValidator;

import java.security.InvalidParameterException;

public abstract class Shape implements
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener {

    /**
     * Marker collection related
     */
    protected final Context mContext;
    protected final MarkerManager.Collection mMarkerDraggableCollection;
    protected final MarkerManager.Collection mMarkerClickableCollection;
    protected IShapeValidator mValidator;
    protected IShapeValidationStateListener mValidationListener;

    /**
     * Public members
     */
    public abstract void onVertexBeginDragging(Marker marker);

    public abstract void onVertexDrag(Marker marker);

    public abstract void onVertexEndDragging(Marker marker);

    public abstract void onVertexTap(Marker marker);

    public abstract void remove() throws RemoteException;

    public abstract String getWkt();

    protected Shape(Context context,
                    GoogleMap map,
                    MarkerManager markerManager) {
        // A MarkerManager is built from the map when none is passed, so one of the two is
        // required.
        if (map == null && markerManager == null) {
            throw new InvalidParameterException("Either map or markerManager needs to be provided");
        }
        mContext = context;
        if (markerManager == null) {
            markerManager = new MarkerManager(map);
        }
        mMarkerDraggableCollection = markerManager.newCollection();
        mMarkerClickableCollection = markerManager.newCollection();
        // Each collection gets only one listener type here: clicks for the clickable collection,
        // drags for the draggable one.
        mMarkerClickableCollection.setOnMarkerClickListener(this);
        mMarkerDraggableCollection.setOnMarkerDragListener(this);
    }

    public void setValidationStateListener(IShapeValidationStateListener listener) {
        mValidationListener = listener;
    }

    public void removeValidationStateListener() {
        mValidationListener = null;
    }

    protected void setValid(boolean valid) {
        if (mValidationListener != null) {
            // Errors are read only when a validator is set; otherwise the listener receives null.
            mValidationListener.onValidationStateChange(valid, mValidator != null ? mValidator.getErrors() : null);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        onVertexTap(marker);
        // Returning false lets the map also run its default marker-click behaviour.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        onVertexBeginDragging(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        onVertexDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        onVertexEndDragging(marker);
    }

}
