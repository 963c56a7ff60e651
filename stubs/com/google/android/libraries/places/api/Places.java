// Stand-in for the Places SDK (a Google service; the served places 6.x lacks this API).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Initialisation, and the places that autocomplete searches (seeded with setSearchablePlaces). */
public final class Places {
    private static String apiKey;
    private static final List<Place> PLACES = new ArrayList<>();

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /** Not in the SDK: replaces the places that searches find (the served place database). */
    public static synchronized void setSearchablePlaces(List<Place> places) {
        PLACES.clear();
        PLACES.addAll(places);
    }

    /** Not in the SDK: the held places whose name contains the query, ignoring case. */
    public static synchronized List<Place> findPlaces(String query) {
        List<Place> found = new ArrayList<>();
        String needle = query.trim().toLowerCase();
        if (needle.isEmpty()) {
            return Collections.emptyList();
        }
        for (Place place : PLACES) {
            if (place.getName() != null && place.getName().toLowerCase().contains(needle)) {
                found.add(place);
            }
        }
        return found;
    }
}
