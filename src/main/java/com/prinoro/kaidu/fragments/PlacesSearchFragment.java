/*
 * Configures an autocomplete widget as it attaches: it asks only for a place's coordinates, limits
 * predictions to the "HU" country code and makes the host activity its selection listener.
 */
package com.prinoro.kaidu.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;

public class PlacesSearchFragment extends AutocompleteSupportFragment {

    //region Utility methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Specify the types of place data to return.
        setPlaceFields(Arrays.asList(Place.Field.LAT_LNG));

        setCountries("HU");

        try {
            // A host that does not implement PlaceSelectionListener fails here, and the exception
            // message names it.
            setOnPlaceSelectedListener((PlaceSelectionListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PlaceSelectionListener");
        }
    }
    //endregion

}
