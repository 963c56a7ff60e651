/*
 * Lets the user choose a location from a search tab or a GPS position tab, the two top-level
 * destinations of a bottom navigation, and returns it as a LatLng under EXTRA_PICKED_LOCATION with
 * RESULT_OK. The fragments report through three onLocationPicked overloads. A raw map point is
 * reverse geocoded and, when an address is found, saved to the user's savedLocations
 * subcollection. A Places result is saved the same way, while a previously saved location only
 * gets its lastUsed time refreshed. Saving takes two writes: add creates the document, then its
 * generated id is put into the object and the document is set again so it stores its own id.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.fragments.GPSPositionFragment;
import com.prinoro.kaidu.models.SavedMapLocation;
import com.prinoro.kaidu.models.User;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationSelectorActivity extends ABaseAuthActivity implements GPSPositionFragment.OnLocationPickedListener {
    /**
     * Result extra key; its value is a Parcelable LatLng.
     */
    public static final String EXTRA_PICKED_LOCATION = "location";
    AppBarConfiguration appBarConfiguration;
    /**
     * Fetched lazily by whichever callback runs first and shared by all three.
     */
    private FirebaseFirestore mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selector);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.search_fragment, R.id.gps_position_fragment).build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    @Override
    public void onLocationPicked(LatLng location) {
        // The default locale makes the returned address line localized.
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Geocoder.getFromLocation is a blocking call and runs on the calling thread here.
            addresses = geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    // get just a single address
                    1);

            // With no address found, nothing is saved and the raw point is returned.
            if (addresses.size() == 0) {
                returnResult(location);
            } else {
                Address address = addresses.get(0);
                if (mDatabase == null) {
                    mDatabase = FirebaseFirestore.getInstance();
                }

                // Save the picked location under the user's saved locations
                final SavedMapLocation mapLocation = new SavedMapLocation(null,
                        new SavedMapLocation.LatLng(location.latitude, location.longitude),
                        null,
                        address.getAddressLine(0));
                mDatabase.collection(User.DB_NODE_NAME)
                        .document(mAuthUser.getUid())
                        .collection("savedLocations")
                        .add(mapLocation)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(Task<DocumentReference> task) {
                                if (task.isSuccessful()) {
                                    DocumentReference ref = task.getResult();
                                    // The second write stores the generated id inside the
                                    // document; its outcome is not awaited before the result is
                                    // returned.
                                    mapLocation.setId(ref.getId());
                                    mDatabase.collection(User.DB_NODE_NAME)
                                            .document(mAuthUser.getUid())
                                            .collection("savedLocations")
                                            .document(ref.getId())
                                            .set(mapLocation);
                                } else {
                                    // A failed save is recorded; the result is returned in every
                                    // case.
                                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                                }
                                returnResult(location);
                            }
                        });
            }
        } catch (IOException e) {
            // If geocoding throws, the error is recorded and the point is returned unsaved.
            FirebaseCrashlytics.getInstance().recordException(e);
            returnResult(location);
        }
    }

    @Override
    public void onLocationPicked(SavedMapLocation mapLocation) {
        if (mDatabase == null) {
            mDatabase = FirebaseFirestore.getInstance();
        }
        Date now = new Date();
        Map<String, Object> childUpdates = new HashMap<>();
        // lastUsed is stored in seconds since the epoch; for example, 1,234,567 ms becomes 1,234.
        childUpdates.put("lastUsed", now.getTime() / 1000);
        mDatabase.collection(User.DB_NODE_NAME)
                .document(mAuthUser.getUid())
                .collection("savedLocations")
                .document(mapLocation.getId())
                .update(childUpdates)
                .addOnCompleteListener(task -> {
                    // The result is returned once the update completes, whether it succeeded or
                    // not, using the coordinates already held in the picked object.
                    returnResult(new LatLng(mapLocation.getCoordinates().getLat(), mapLocation.getCoordinates().getLon()));
                });

    }

    @Override
    public void onLocationPicked(Place place) {
        if (mDatabase == null) {
            mDatabase = FirebaseFirestore.getInstance();
        }

        // Save the picked place under the user's saved locations
        final SavedMapLocation mapLocation = new SavedMapLocation(null, new SavedMapLocation.LatLng(place.getLatLng().latitude, place.getLatLng().longitude), place.getId(), place.getName());
        mDatabase.collection(User.DB_NODE_NAME)
                .document(mAuthUser.getUid())
                .collection("savedLocations")
                .add(mapLocation)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            DocumentReference ref = task.getResult();
                            mapLocation.setId(ref.getId());
                            mDatabase.collection(User.DB_NODE_NAME)
                                    .document(mAuthUser.getUid())
                                    .collection("savedLocations")
                                    .document(ref.getId())
                                    .set(mapLocation);
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(task.getException());
                        }
                        // The place's own coordinates are returned whether or not the save
                        // succeeded.
                        returnResult(place.getLatLng());
                    }
                });

    }


    /**
     * Sets RESULT_OK with the picked point and closes the activity.
     */
    protected void returnResult(LatLng location) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PICKED_LOCATION, location);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The intent carries no extras; the caller reads EXTRA_PICKED_LOCATION from the returned data.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, LocationSelectorActivity.class);
    }
}
