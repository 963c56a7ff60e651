/*
 * Wraps one map marker, created at construction in the given marker collection. It offers position
 * access and removal, which throw RemoteException once the marker is gone.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.ui.IconGenerator;

public abstract class Vertex {

    protected IconGenerator mIconFactory;
    protected Marker mMarker;
    protected MarkerManager.Collection mMarkerCollection;
    protected Context mContext;

    protected Vertex(Context context,
                     MarkerManager.Collection markersCollection,
                     LatLng position) {
        mMarkerCollection = markersCollection;
        mContext = context;
        mIconFactory = new IconGenerator(mContext);
        setMarker(position);
    }

    protected void setMarker(LatLng position) {
        // Flat, centred markers with z-index 101 are drawn above the indicator line's polyline at
        // z-index 100.
        mMarker = mMarkerCollection.addMarker(new MarkerOptions()
                .position(position)
                .zIndex(101)
                .anchor(0.5f, 0.5f)
                .flat(true));
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is Marker; it returns false after remove().
     */
    public boolean equals(Marker marker) {
        return (mMarker != null) && mMarker.equals(marker);
    }

    public void setPosition(LatLng position) throws RemoteException {
        checkMarker();
        mMarker.setPosition(position);
    }

    public LatLng getPosition() throws RemoteException {
        checkMarker();
        return mMarker.getPosition();
    }

    /**
     * Guards each marker access; mMarker becomes null in remove().
     */
    protected void checkMarker() throws RemoteException {
        if (mMarker == null) {
            throw new RemoteException("No marker defined");
        }
    }

    public void remove() throws RemoteException {
        checkMarker();
        mMarker.remove();
        // Clearing the reference makes any later remove, getPosition or setPosition call throw.
        mMarker = null;
    }

}
