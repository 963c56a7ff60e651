/*
 * Draws a measurement indicator: a geodesic two-point polyline from a start position along a
 * heading, for a length in meters. A text label at the midpoint shows the length. Setting the
 * length, heading or position rewrites the end point, then moves and re-renders the label through
 * update(). The inner Label reads the outer position, length and heading directly, so the line and
 * the label use the same values.
 */
package com.prinoro.maps.customshapes;

import android.content.Context;
import android.os.RemoteException;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

public class ShapeIndicatorLine {

    protected MarkerManager.Collection mMarkerCollection;
    protected Polyline mPolyline;
    /**
     * Holds the start point at index 0 and, after the first update(), the end point at index 1.
     */
    protected ArrayList<LatLng> mPath;
    protected Label mLabel;

    protected double mLength;
    protected double mHeading;
    protected LatLng mPosition;
    protected Context mContext;

    protected ShapeIndicatorLine(Context context,
                                 MarkerManager.Collection markersCollection,
                                 PolylineManager.Collection polylineCollection,
                                 LatLng initialPosition,
                                 double length,
                                 double heading) {

        mMarkerCollection = markersCollection;
        mContext = context;
        mPosition = initialPosition;
        mLength = length;
        mHeading = heading;
        mPath = new ArrayList<>();
        mPath.add(mPosition);
        // Created with only the start point; update() below adds the end point.
        mPolyline = polylineCollection
                .addPolyline(new PolylineOptions()
                        .addAll(mPath)
                        .geodesic(true)
                        .zIndex(100)
                        .color(ResourcesCompat.getColor(mContext.getResources(), R.color.shapes_indicator, null))
                        .width(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.shapes_indicator_stroke_with)));
        // Must exist before update() runs, because update() also refreshes the label.
        mLabel = new Label();
        update();
    }

    protected void update() {
        // The bearing is the heading minus 90 degrees, clockwise from north, so heading 0 points
        // the line west and heading 90 points it north.
        LatLng newPos = SphericalUtil.computeOffset(mPosition, mLength, mHeading - 90);
        // The first call appends the end point; later calls overwrite it.
        if (mPath.size() == 1) {
            mPath.add(newPos);
        } else {
            mPath.set(1, newPos);
        }
        mPolyline.setPoints(mPath);
        mLabel.update();
    }

    public void setLength(double meters) {
        mLength = meters;
        update();
    }

    public void setHeading(double heading) {
        mHeading = heading;
        update();
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        // Sets only the start here; update() recomputes the end from the new start.
        mPath.set(0, position);
        update();
    }

    public void remove() throws RemoteException {
        if (mPolyline == null) {
            throw new RemoteException("No polyline defined");
        }
        // Removes the polyline first, then the label marker.
        mPolyline.remove();
        mLabel.remove();
    }

    protected class Label {

        protected Marker mMarker;
        protected IconGenerator mIconFactory;

        public Label() {
            mIconFactory = new IconGenerator(mContext);
            mIconFactory.setTextAppearance(mContext, R.style.shapes_indicator_text);
            mIconFactory.setBackground(null);
            // Half the length along the same bearing puts the label at the line's midpoint.
            LatLng position = SphericalUtil.computeOffset(mPosition, mLength / 2, mHeading - 90);
            // An anchor y of -0.1 places the icon just below the position point.
            mMarker = mMarkerCollection.addMarker(new MarkerOptions()
                    .zIndex(101)
                    .position(position)
                    .anchor(0.5f, -0.1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(mIconFactory.makeIcon(mContext.getResources().getString(R.string.shapes_length_meters, mLength)))));
        }

        public void update() {
            mMarker.setPosition(SphericalUtil.computeOffset(mPosition, mLength / 2, mHeading - 90));
            // Adding 360 first keeps headings down to -360 non-negative before the modulo.
            double rot = mHeading + 360;
            rot = rot % 360; // normalize to 0
            // Maps the rotation into [-90, 90) so the text is never upside down: heading 200 gives
            // 200, then (290 % 180) - 90 = 20.
            rot = ((rot + 90) % 180) - 90; // normalize to legible text
            mMarker.setRotation((float) (rot));
            // The icon is rebuilt on every update so the label text follows the current length.
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mIconFactory.makeIcon(mContext.getResources().getString(R.string.shapes_length_meters, mLength))));
        }

        public void remove() throws RemoteException {
            if (mMarker == null) {
                throw new RemoteException("No marker defined");
            }
            mMarker.remove();
        }

    }

}
