// Stand-in for the Places SDK (a Google service; the served places 6.x lacks this API).
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field with a list of matching places under it (one TextView each, named by the place);
 * tapping one hands it, reduced to the place fields asked for, to the selection listener.
 */
public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;
    private EditText searchField;
    private LinearLayout results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        searchField = new EditText(inflater.getContext());
        searchField.setSingleLine(true);
        searchField.setHint(android.R.string.search_go);
        results = new LinearLayout(inflater.getContext());
        results.setOrientation(LinearLayout.VERTICAL);
        view.addView(searchField);
        view.addView(results);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResults(s.toString());
            }
        });
        return view;
    }

    private void showResults(String query) {
        results.removeAllViews();
        for (Place place : Places.findPlaces(query)) {
            TextView item = new TextView(results.getContext());
            item.setText(place.getName());
            item.setOnClickListener(v -> select(place));
            results.addView(item);
        }
    }

    private void select(Place place) {
        if (listener == null) {
            return;
        }
        if (!Places.isInitialized() || placeFields == null) {
            listener.onError(new Status(CommonStatusCodes.DEVELOPER_ERROR));
            return;
        }
        searchField.setText(place.getName());
        results.removeAllViews();
        listener.onPlaceSelected(place.withFields(placeFields));
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    /** The held places have no country to filter by. */
    public AutocompleteSupportFragment setCountries(String... countries) {
        // The countries are ignored here, and every place that matches the query is listed; the
        // Places SDK instead limits its suggestions to the given countries.
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
