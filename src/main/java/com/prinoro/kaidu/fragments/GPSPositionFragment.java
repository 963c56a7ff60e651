/*
 * Collects a latitude and longitude typed by the user, checks both against coordinate ranges and
 * passes valid values to the host activity as a LatLng. onAttach must run first, since it stores
 * the host as the listener that onClick reports to. The listener interface declared here is shared
 * with LocationSearchFragment, which uses its other two overloads.
 */
package com.prinoro.kaidu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.SavedMapLocation;

public class GPSPositionFragment extends Fragment implements View.OnClickListener {

    //region Data
    private OnLocationPickedListener mCallback;

    private EditText mLatEditText;

    private EditText mLonEditText;
    //endregion

    //region Lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gps_location, container, false);

        // Kept in fields so onClick can read the text and set or clear an error on each field.
        mLatEditText = v.findViewById(R.id.latitude);
        mLonEditText = v.findViewById(R.id.longitude);

        // The fragment itself handles the save tap in onClick.
        v.findViewById(R.id.save).setOnClickListener(this);

        return v;
    }


    @Override
    public void onClick(View v) {
        // Taps that arrive before onAttach has stored a listener do nothing.
        if (null == mCallback) { return; }

        // -180 (latitude) and -181 (longitude) mark a blank or unreadable field; they lie outside
        // the range checks below, so such a field is rejected rather than treated as a coordinate.
        double lat = -180d;
        double lon = -181d;

        // Only non-blank text is parsed: "47.5" becomes 47.5, while "abc" throws and the
        // blank-field mark stays.
        if (!mLatEditText.getText().toString().isEmpty()) {
            try {
                lat = Double.parseDouble(mLatEditText.getText().toString());
            } catch (NumberFormatException e) {
                // lat keeps its blank-field mark.
            }
        }

        if (!mLonEditText.getText().toString().isEmpty()) {
            try {
                lon = Double.parseDouble(mLonEditText.getText().toString());
            } catch (NumberFormatException e) {
                // lon keeps its blank-field mark.
            }
        }

        // Both fields are checked before returning, so one tap updates the error marks on both.
        boolean valid = true;

        // Bounds are inclusive: 90 and -90 pass, and the -180 mark fails because it is below -90.
        if ((lat > 90) || (lat < -90)) {
            valid = false;
            mLatEditText.setError(getString(R.string.go_to_location_dialog__latitude_error));
        } else {
            // Clearing removes an error left from an earlier tap once the value is fixed.
            mLatEditText.setError(null);
        }

        // 180 and -180 pass, and the -181 mark fails because it is below -180.
        if ((lon > 180) || (lon < -180)) {
            valid = false;
            mLonEditText.setError(getString(R.string.go_to_location_dialog__longitude_error));
        } else {
            mLonEditText.setError(null);
        }

        if (!valid) { return; }

        // Reached only when both values are in range.
        mCallback.onLocationPicked(new LatLng(lat, lon));
    }
    //endregion

    //region Utility methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement the listener; a failed cast is rethrown with the
            // context's name in the message.
            mCallback = (OnLocationPickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAgreeListener");
        }
    }
    //endregion

    //region Callback definition
    public interface OnLocationPickedListener {
        /**
         * Each overload carries one kind of result: typed coordinates from this fragment, and an
         * autocomplete Place or a saved history entry from LocationSearchFragment.
         */
        void onLocationPicked(LatLng pickedLocation);

        void onLocationPicked(Place pickedLocation);

        void onLocationPicked(SavedMapLocation pickedLocation);
    }
    //endregion

}
