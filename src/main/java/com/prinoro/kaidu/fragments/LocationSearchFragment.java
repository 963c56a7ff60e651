/*
 * Lets the user choose a location either by Places autocomplete search or from a paged Firestore
 * list of the current user's saved locations, most recently used first. Choosing a place hides the
 * list and shows a map with a draggable marker and a save button. Dragging the marker drops the
 * place and keeps only coordinates. Save reports the Place or LatLng to the host through
 * GPSPositionFragment's listener, while tapping a history row reports that SavedMapLocation at
 * once. An autocomplete error hides the map and shows the list again. onAttach initializes the
 * Places SDK before the view is built, and the map arrives later through onMapReady.
 */
package com.prinoro.kaidu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.SavedMapLocation;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.TileProviderFactory;
import com.prinoro.kaidu.utils.Geo;
import com.prinoro.kaidu.views.viewholders.SearchLocationHistoryViewHolder;

import java.util.Arrays;

public class LocationSearchFragment extends Fragment implements
        PlaceSelectionListener, OnMapReadyCallback, GoogleMap.OnMarkerDragListener, View.OnClickListener {

    /**
     * Used both as the map's zoom limits and, after Math.ceil (9 and 18), as the tile overlay's
     * zoom range.
     */
    private static final float MAX_ZOOM_LEVEL = 18;
    private static final float MIN_ZOOM_LEVEL = 9;

    //region Data
    protected Place mPlace;

    /**
     * Its uid selects the Firestore path the history list reads.
     */
    protected AuthUser mAuthUser;

    private FirestorePagingAdapter<SavedMapLocation, SearchLocationHistoryViewHolder> mAdapter;

    /**
     * The host activity, stored in onAttach; it receives every pick from this screen.
     */
    private GPSPositionFragment.OnLocationPickedListener mCallback;

    /**
     * At most one marker exists, because onPlaceSelected removes the old one before adding a new
     * one.
     */
    private Marker mMarker;

    /**
     * Set from the selected place, then replaced by the marker position after a drag.
     */
    private LatLng mLatLng;

    private FragmentManager mFragmentManager;

    private SupportMapFragment mapFragment;

    private View mapHolder;

    private GoogleMap mMap;

    private View mSaveButton;

    private RecyclerView mRecycler;

    private FirebaseFirestore mDatabase;

    private Query mQuery;
    //endregion

    //region Lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mAuthUser = AuthUser.getInstance();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_location_search, container, false);

        // Initialize the AutocompleteSupportFragment.
        mFragmentManager = getChildFragmentManager();
        // The autocomplete widget is declared in the layout, so it is found through the child
        // fragment manager rather than created here.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) mFragmentManager.findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ID));

        // The country restriction is applied only when the resource string is non-empty.
        if (getResources().getString(R.string.google_maps_places_search_country_code).length() > 0) {
            autocompleteFragment.setCountries(getResources().getString(R.string.google_maps_places_search_country_code));

        }

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(this);

        mSaveButton = v.findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, which sets mMap; onPlaceSelected relies on
        // that having happened.
        mapFragment.getMapAsync(this);

        mapHolder = v.findViewById(R.id.map_container);

        mRecycler = v.findViewById(R.id.search_history_list);

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        // Draws the app's divider drawable between history rows.
        mRecycler.addItemDecoration(itemDecor);

        // Get FireStore Database instance
        mDatabase = FirebaseFirestore.getInstance();
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Set up Query
        mQuery = mDatabase
                .collection(User.DB_NODE_NAME)
                .document(mAuthUser.getUid())
                .collection("savedLocations")
                .orderBy("lastUsed", Query.Direction.DESCENDING);

        // No placeholder rows; pages of 10 documents, and the next page loads when the list comes
        // within 5 items of its end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(10)
                .build();

        // The query reads the savedLocations subcollection under the current user's document,
        // newest lastUsed first. With the fragment as lifecycle owner, the adapter starts and
        // stops with the fragment's lifecycle, so no manual start or stop calls are needed.
        FirestorePagingOptions<SavedMapLocation> options = new FirestorePagingOptions.Builder<SavedMapLocation>()
                .setLifecycleOwner(this)
                .setQuery(mQuery, config, SavedMapLocation.class)
                .build();

        mAdapter = new FirestorePagingAdapter<SavedMapLocation, SearchLocationHistoryViewHolder>(options) {
            @NonNull
            @Override
            public SearchLocationHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_location_search_history_item, parent, false);
                return new SearchLocationHistoryViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull SearchLocationHistoryViewHolder holder, int position,
                                            @NonNull final SavedMapLocation mapLocation) {

                // Each bind sets a fresh listener that captures this row's SavedMapLocation, so a
                // tap reports that saved entry and skips the map and save button.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null == mCallback) {
                            return;
                        }
                        mCallback.onLocationPicked(mapLocation);
                    }
                });

                holder.address.setText(mapLocation.getDescription());

                SavedMapLocation.LatLng coords = mapLocation.getCoordinates();
                // Latitude is formatted with true and longitude with false, then both go into the
                // coordinates title string.
                holder.coordinates.setText(getResources().getString(
                        R.string.title_activity_location_selector__title_coordinates,
                        Geo.getFormattedCoordinatePart(coords.getLat(), true, getActivity()),
                        Geo.getFormattedCoordinatePart(coords.getLon(), false, getActivity())
                ));

                // Entries flagged as searches get a search icon, and all others a globe icon.
                if (mapLocation.isSearch()) {
                    holder.icon.setImageResource(R.drawable.ic_search_24px);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_icon_ionic_ios_globe);
                }
            }

            @Override
            protected void onError(@NonNull Exception e) {
                super.onError(e);
                // Paging failures are sent to Crashlytics after the adapter's own error handling.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        };

        mRecycler.setAdapter(mAdapter);

        return v;
    }
    //endregion

    //region Utility methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize the SDK
        Places.initialize(context, getResources().getString(R.string.google_api_key));

        try {
            mCallback = (GPSPositionFragment.OnLocationPickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAgreeListener");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Hybrid imagery, with the zoom, compass and my-location buttons turned off.
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        // Zoom stays between 9 and 18, the same range the tile overlay covers.
        mMap.setMinZoomPreference(MIN_ZOOM_LEVEL);
        mMap.setMaxZoomPreference(MAX_ZOOM_LEVEL);

        mMap.setOnMarkerDragListener(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        TileProvider tileProvider = TileProviderFactory.getOsgeoWmstTileProvider((int) Math.ceil(MIN_ZOOM_LEVEL), (int) Math.ceil(MAX_ZOOM_LEVEL), false);
        // The overlay is drawn above the base map, using tiles from the factory for zooms 9 to 18.
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    }

    @Override
    public void onMarkerDragStart(@NonNull Marker marker) {

    }

    @Override
    public void onMarkerDrag(@NonNull Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(@NonNull Marker marker) {
        // Clearing mPlace makes the save button report the dragged coordinates instead of the
        // searched place.
        mLatLng = marker.getPosition();
        mPlace = null;
    }

    /**
     * Callback that is invoked when a place has been selected from the autocomplete search.
     *
     * @param place The place that was selected from the autocomplete search.
     */
    @Override
    public void onPlaceSelected(@NonNull Place place) {
        // The LAT_LNG field requested in onCreateView is what supplies this value.
        mLatLng = place.getLatLng();
        // Switches from the history view to the map view.
        mSaveButton.setVisibility(View.VISIBLE);
        mapHolder.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.GONE);
        // Removes the previous result's marker, so only one marker stays on the map.
        if (null != mMarker) {
            mMarker.remove();
        }
        // The new marker is draggable, so the user can adjust the searched position.
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .draggable(true));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));

        // Set last; save reports this place until a marker drag clears it.
        mPlace = place;
    }

    @Override
    public void onClick(View v) {
        if (null == mCallback) {
            return;
        }
        // A selected place takes priority; after a drag only the bare coordinates are sent.
        if (null != mPlace) {
            mCallback.onLocationPicked(mPlace);
        } else {
            mCallback.onLocationPicked(mLatLng);
        }
    }

    /**
     * Callback that is invoked when PlacesAPI search returns an error.
     */
    @Override
    public void onError(@NonNull Status status) {
        // Removes any marker from an earlier selection.
        if (null != mMarker) {
            mMarker.remove();
        }

        // Goes back to the history view, the reverse of the switch in onPlaceSelected.
        mSaveButton.setVisibility(View.GONE);
        mapHolder.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);
    }
    //endregion

}
