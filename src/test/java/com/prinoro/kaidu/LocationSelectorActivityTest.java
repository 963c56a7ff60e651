/*
 * Exercises the location picker's three ways of returning a LatLng: coordinates typed on the GPS
 * tab, a place chosen from Places autocomplete, and a saved location clicked in the history list.
 * setUp clears the local cache, seeds the account and waits for sign-in. openGps switches the
 * bottom navigation to the GPS tab, and type fills both fields, clicks save and idles the looper.
 * Each success path ends with the activity finishing with RESULT_OK and the location under
 * EXTRA_PICKED_LOCATION. The search path also checks that the place was written under
 * savedLocations.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.models.SavedMapLocation;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The location selector: a place found by search, a saved location, typed coordinates on the GPS tab. */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectorActivityTest {

    @Before
    public void setUp() {
        FirebaseFirestore.getInstance().clearPersistence();
        AppFixture.setUp();
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // Saved locations are read and written under the user's document, so sign-in must be
        // complete before any test opens the selector.
        AppFixture.await(() -> AuthUser.getInstance() != null && AuthUser.getInstance().isAuthenticated());
    }

    private LocationSelectorActivity openGps() {
        LocationSelectorActivity activity = Robolectric.buildActivity(LocationSelectorActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.gps_position_fragment);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(Activity activity, String lat, String lon) {
        ((EditText) activity.findViewById(R.id.latitude)).setText(lat);
        ((EditText) activity.findViewById(R.id.longitude)).setText(lon);
        // Save is clicked whatever was typed; each caller checks whether the screen accepted it.
        activity.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedCoordinatesComeBackAsThePickedLocation() {
        LocationSelectorActivity activity = openGps();
        // 47.5 lies within latitude -90..90 and 120.25 within longitude -180..180, so both come
        // back unchanged, compared to within 1e-9.
        type(activity, "47.5", "120.25");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LatLng picked = shadowOf(activity).getResultIntent().getParcelableExtra(LocationSelectorActivity.EXTRA_PICKED_LOCATION);
        assertEquals(47.5, picked.latitude, 1e-9);
        assertEquals(120.25, picked.longitude, 1e-9);
    }

    @Test
    public void placeFoundBySearchComesBackAndIsSaved() {
        // Makes a single place with id p1, a name and a position searchable; the autocomplete
        // below offers it as its only match.
        Places.setSearchablePlaces(Collections.singletonList(Place.builder().setId("p1")
                .setName("Castle Hill").setLatLng(new LatLng(47.496, 19.039)).build()));
        LocationSelectorActivity activity = Robolectric.buildActivity(LocationSelectorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The autocomplete fragment lives inside the navigation host's current fragment, so it is
        // reached through two child fragment managers. Its child 0 is the query field, and the
        // first child of child 1 is clicked as the first suggestion.
        ViewGroup search = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment).getView());
        ((EditText) search.getChildAt(0)).setText("castle");
        ((ViewGroup) search.getChildAt(1)).getChildAt(0).performClick();
        activity.findViewById(R.id.save).performClick();
        // Waits for the screen to finish before its result intent is read.
        AppFixture.await(activity::isFinishing);

        LatLng picked = shadowOf(activity).getResultIntent().getParcelableExtra(LocationSelectorActivity.EXTRA_PICKED_LOCATION);
        assertEquals(47.496, picked.latitude, 1e-9);
        // A one-element array lets the success listener lambda hand its value back to the polling
        // wait.
        String[] saved = new String[1];
        FirebaseFirestore.getInstance().collection("droneUser").document(AuthUser.getInstance().getUid())
                .collection("savedLocations").get().addOnSuccessListener(q -> {
                    // Keeps the description of the last document in the query; with one place
                    // saved, that is the picked place's name.
                    for (com.google.firebase.firestore.QueryDocumentSnapshot d : q) saved[0] = d.getString("description");
                });
        AppFixture.await(() -> saved[0] != null);
        assertEquals("Castle Hill", saved[0]);
    }

    @Test
    public void savedLocationNewestFirstIsPickedAgain() {
        CollectionReference saved = FirebaseFirestore.getInstance().collection("droneUser")
                .document(AuthUser.getInstance().getUid()).collection(SavedMapLocation.DB_NODE_NAME);
        // Seconds since the epoch, the unit that lastUsed is stored and compared in.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 2; i++) {
            // Two pins are seeded: s0 at latitude 46.0 and s1 at 47.0, both at longitude 14.0.
            SavedMapLocation pin = new SavedMapLocation("s" + i, new SavedMapLocation.LatLng(46.0 + i, 14.0), null, "Pin " + i);
            // s0 gets now-100 and s1 gets now-99, so s1 is the newer one and must appear at
            // position 0 of a newest-first list.
            pin.setLastUsed(now - 100 + i);
            saved.document("s" + i).set(pin);
        }
        LocationSelectorActivity activity = Robolectric.buildActivity(LocationSelectorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_history_list);
        // The list is measured and laid out on every check so that view holders get created; a
        // holder at position 1 means both pins are shown.
        AppFixture.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.findViewHolderForAdapterPosition(1) != null;
        });
        // Clicking position 0 must pick s1, hence the expected latitude of 47.0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFixture.await(activity::isFinishing);

        LatLng picked = shadowOf(activity).getResultIntent().getParcelableExtra(LocationSelectorActivity.EXTRA_PICKED_LOCATION);
        assertEquals(47.0, picked.latitude, 1e-9);
        // Picking the pin must rewrite s1's lastUsed to a second within this test's run, replacing
        // the seeded now-99.
        long lastUsed = ((Number) saved.document("s1").get().getResult().get("lastUsed")).longValue();
        assertTrue(lastUsed >= now && lastUsed <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void badCoordinatesAreRefused() {
        LocationSelectorActivity activity = openGps();
        // 95 exceeds the latitude limit of 90 and 181 the longitude limit of 180, so each field
        // gets an error and the screen stays open.
        type(activity, "95", "181");

        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.latitude)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.longitude)).getError());

        // "-" and "." are not numbers, which covers the parse-failure path as well as the range
        // check.
        type(activity, "-", ".");
        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.latitude)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.longitude)).getError());
    }
}
