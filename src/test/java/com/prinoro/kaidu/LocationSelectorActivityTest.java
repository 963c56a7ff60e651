package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The location selector: typed coordinates on the GPS tab. */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectorActivityTest {

    @Before
    public void setUp() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        FirebaseFirestore.getInstance().clearPersistence();
        AppFixture.setUp();
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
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
        activity.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedCoordinatesComeBackAsThePickedLocation() {
        LocationSelectorActivity activity = openGps();
        type(activity, "47.5", "120.25");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LatLng picked = shadowOf(activity).getResultIntent().getParcelableExtra(LocationSelectorActivity.EXTRA_PICKED_LOCATION);
        assertEquals(47.5, picked.latitude, 1e-9);
        assertEquals(120.25, picked.longitude, 1e-9);
    }

    @Test
    public void badCoordinatesAreRefused() {
        LocationSelectorActivity activity = openGps();
        type(activity, "95", "181");

        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.latitude)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.longitude)).getError());
    }
}
