/*
 * Drives the new-flight screen under Robolectric against the backend that AppFixture seeds. setUp
 * stores one drone for the account and waits for sign-in to finish. open() then starts the screen
 * and waits until the drone spinner has loaded that drone, and param() reaches the value field
 * inside a parameter row. Tests change spinners or fields, idle the main looper so the listeners
 * run, and click the save menu item. They then read back the result intent or the field error.
 * Every test depends on setUp finishing sign-in before an activity is built.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.Backend;

/** The flight plan screen, for a signed-in pilot with one drone. */
@RunWith(RobolectricTestRunner.class)
public class FlightNewActivityTest {

    @Before
    public void setUp() {
        // Clears Firestore's local persistence before seeding, so cached documents from an earlier
        // test are not read back here.
        FirebaseFirestore.getInstance().clearPersistence();
        Backend.Account account = AppFixture.setUp();
        Map<String, Object> drone = new HashMap<>();
        drone.put("id", "d1");
        drone.put("displayName", "Hexa");
        // Whole numbers are written as Long, the type Firestore hands back for integers in Java,
        // so the drone matches what a read returns.
        drone.put("status", 1L);
        drone.put("meta", new HashMap<>(Collections.singletonMap("weight", 800L)));
        // The drone sits at droneUser/{uid}/drones/d1, under the signed-in account's uid that
        // setUp got back.
        FirebaseFirestore.getInstance().collection("droneUser").document(account.uid)
                .collection("drones").document("d1").set(drone);
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // Sign-in completes asynchronously; the screen is only built once AuthUser exists and
        // reports itself authenticated.
        AppFixture.await(() -> AuthUser.getInstance() != null && AuthUser.getInstance().isAuthenticated());
    }

    private FlightNewActivity open() {
        FlightNewActivity activity = Robolectric.buildActivity(FlightNewActivity.class).setup().get();
        // The spinner fills asynchronously from the database; waiting for exactly one entry makes
        // sure the seeded drone is chosen before a test acts.
        AppFixture.await(() -> ((Spinner) activity.findViewById(R.id.drone_list)).getCount() == 1);
        return activity;
    }

    private static EditText param(Activity activity, int row) {
        // Every parameter row holds a field with the same inner id param_value, so the row id is
        // looked up first to pick which field.
        return activity.findViewById(row).findViewById(R.id.param_value);
    }

    @Test
    public void savedPlanOfEachPathTypeReturnsToTheCaller() {
        // A fresh activity is opened for each path type, because the previous one is finishing
        // after its save.
        for (Zone.FlightPathType type : Zone.FlightPathType.values()) {
            FlightNewActivity activity = open();
            ((Spinner) activity.findViewById(R.id.path_type_spinner)).setSelection(type.ordinal());
            param(activity, R.id.radius).setText("150");
            // Idling runs the selection and text-change handling before the save click reads the
            // form.
            ShadowLooper.idleMainLooper();
            shadowOf(activity).clickMenuItem(R.id.save);

            assertTrue(activity.isFinishing());
            // A good save finishes with RESULT_OK; the FlightPrefs extra must carry the chosen
            // type, the seeded drone d1, and 150 typed as the radius.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            FlightPrefs plan = shadowOf(activity).getResultIntent()
                    .getParcelableExtra(FlightNewActivity.EXTRA_FLIGHT_PREFS);
            assertEquals(type, plan.flightPathType);
            assertEquals("d1", plan.droneId);
            assertEquals(150, plan.radius);
        }
    }

    @Test
    public void returningWithALaterDroneSelectedKeepsTheScreen() {
        // Two more drones, d2 and d3, are added after setUp, so the list ends up with three.
        String uid = AuthUser.getInstance().getUid();
        for (String id : new String[]{"d2", "d3"}) {
            Map<String, Object> drone = new HashMap<>();
            drone.put("id", id);
            drone.put("displayName", id);
            drone.put("status", 1L);
            drone.put("meta", new HashMap<>(Collections.singletonMap("weight", 800L)));
            FirebaseFirestore.getInstance().collection("droneUser").document(uid)
                    .collection("drones").document(id).set(drone);
        }
        // d1 is marked as last used, so the screen's initial choice differs from the third drone
        // selected below.
        AuthUser.getInstance().lastUsedFlightPrefs.droneId = "d1";
        ActivityController<FlightNewActivity> controller = Robolectric.buildActivity(FlightNewActivity.class).setup();
        Spinner drones = controller.get().findViewById(R.id.drone_list);
        // All three drones must be loaded before index 2, the last, can be selected.
        AppFixture.await(() -> drones.getCount() == 3);
        drones.setSelection(2);

        // Pausing and resuming replays the screen's resume path; afterwards the spinner must still
        // hold three entries, not a grown or emptied list.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, drones.getCount());
    }

    @Test
    public void enteredTimeAndBufferStayWhenTheCategoryChanges() {
        FlightNewActivity activity = open();
        for (int row : new int[]{R.id.time, R.id.buffer}) {
            // Each field is focused and then filled: 45 goes into time and 70 into buffer.
            param(activity, row).requestFocus();
            param(activity, row).setText(row == R.id.time ? "45" : "70");
        }
        ((Spinner) activity.findViewById(R.id.flight_category_list)).setSelection(1);
        ShadowLooper.idleMainLooper();

        assertEquals("45", param(activity, R.id.time).getText().toString());
        assertEquals("70", param(activity, R.id.buffer).getText().toString());
    }

    @Test
    public void outOfRangeSizeShowsItsErrorAndIsNotSaved() {
        FlightNewActivity activity = open();
        EditText radius = param(activity, R.id.radius);
        // 99999 is outside the radius range the screen accepts.
        radius.setText("99999");
        shadowOf(activity).clickMenuItem(R.id.save);

        // Save must neither finish the screen nor return a plan, and the radius field shows the
        // shared parameter error text.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.new_flight__flight_param_error), String.valueOf(radius.getError()));
    }
}
