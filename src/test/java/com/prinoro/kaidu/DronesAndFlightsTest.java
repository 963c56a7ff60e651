/*
 * Tests the drone and flight screens against data written straight into Firestore or created
 * through APIClient. setUp signs in the fixture user and keeps its Firebase uid. That uid names
 * the user's document in droneUser and is the owner of the flight documents in zone. Each test
 * builds a screen, waits with AppFixture.await for the list or views that load asynchronously, and
 * presses its buttons. It then checks views, AuthUser's cached drones or Firestore documents.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;
import com.google.firebase.auth.FirebaseAuth;
import com.android.volley.VolleyError;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Vertex;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.CreateFlightErrorResponse;
import com.prinoro.kaidu.network.CreateFlightResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.Backend;

/** Drones: list and its limit, the add form, the detail's delete; flights: list with its date filter. */
@RunWith(RobolectricTestRunner.class)
public class DronesAndFlightsTest {

    /**
     * Firebase uid of the signed-in user; seeded data is written under it so the screens find it.
     */
    private String uid;

    @Before
    public void setUp() {
        AppFixture.setUp();
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        AppFixture.await(() -> AuthUser.getInstance().isLoaded());
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Writes drones d0 up to d(count-1) into the user's drones subcollection, each with status 1
     * and weight 500; a later, larger call overwrites the same ids and adds the rest, so 3 and
     * then 10 leaves ten drones.
     */
    private void seedDrones(int count) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> doc = new HashMap<>();
            doc.put("id", "d" + i);
            doc.put("displayName", "Drone " + i);
            doc.put("status", 1L);
            Map<String, Object> meta = new HashMap<>();
            meta.put("weight", 500L);
            doc.put("meta", meta);
            FirebaseFirestore.getInstance().collection("droneUser").document(uid).collection("drones").document("d" + i).set(doc);
        }
        // Runs the queued main-thread work so the writes are through before a screen is built.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures the list and lays it out at 1000 by 4000 pixels so its view holders exist, then
     * counts the adapter's items; a list without an adapter counts as 0.
     */
    private static int rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void dronesAreListedAndAddIsHiddenAtTheLimit() {
        seedDrones(3);
        DronesActivity few = Robolectric.buildActivity(DronesActivity.class).setup().get();
        AppFixture.await(() -> rows(few.findViewById(R.id.drone_list)) == 3);
        // With three drones, the add button is shown.
        AppFixture.await(() -> few.findViewById(R.id.fab_add).getVisibility() == View.VISIBLE);

        // Ten drones, the limit the test name refers to.
        seedDrones(10);
        DronesActivity full = Robolectric.buildActivity(DronesActivity.class).setup().get();
        AppFixture.await(() -> rows(full.findViewById(R.id.drone_list)) == 10);
        // Idles once more before the button's visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, full.findViewById(R.id.fab_add).getVisibility());
    }

    @Test
    public void addDroneRefusesABadFormAndCreatesAGoodOne() {
        DroneAddActivity add = Robolectric.buildActivity(DroneAddActivity.class).setup().get();
        // An empty form puts errors on both the product and the weight fields.
        add.findViewById(R.id.add_drone).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.product)).getError());
        assertNotNull(((EditText) add.findViewById(R.id.weight)).getError());

        // The fields' filters: letters, digits and spaces in the name; ASCII letters and digits in the number.
        ((EditText) add.findViewById(R.id.product)).setText("Mavic 3!");
        ((EditText) add.findViewById(R.id.registration_number)).setText("AB-12 čx_9");
        ((EditText) add.findViewById(R.id.weight)).setText("900");
        // Dropping '-', the spaces, 'č' and '_' from "AB-12 čx_9" leaves "AB12x9", which is
        // checked below; "Mavic 3!" becomes "Mavic 3".
        add.findViewById(R.id.add_drone).performClick();
        AppFixture.await(add::isFinishing);
        // The drone reaches AuthUser's cache asynchronously, so the lookup by name is awaited.
        AppFixture.await(() -> AuthUser.getInstance().getDroneByName("Mavic 3", false) != null);
        assertEquals("AB12x9", AuthUser.getInstance().getDroneByName("Mavic 3", false).getRegistrationNumber());

        // The name is checked as it is sent: trimmed, so a trailing space makes no new name.
        DroneAddActivity again = Robolectric.buildActivity(DroneAddActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.product)).setText("Mavic 3 ");
        ((EditText) again.findViewById(R.id.weight)).setText("900");
        again.findViewById(R.id.add_drone).performClick();
        // Trimmed, "Mavic 3 " matches the drone just added, so the product field shows the
        // duplicate error.
        assertEquals(again.getString(R.string.new_drone__adding_drone_duplicated_failed),
                String.valueOf(((EditText) again.findViewById(R.id.product)).getError()));
    }

    @Test
    public void droneDetailShowsTheDroneAndDeletesIt() {
        DroneAddActivity add = Robolectric.buildActivity(DroneAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.product)).setText("Phantom");
        ((EditText) add.findViewById(R.id.weight)).setText("1200");
        add.findViewById(R.id.add_drone).performClick();
        AppFixture.await(() -> AuthUser.getInstance().getDroneByName("Phantom", false) != null);
        // The id of the created drone is the extra that the detail screen is opened with.
        String id = AuthUser.getInstance().getDroneByName("Phantom", false).id;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DroneDetailActivity.class)
                .putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, id);
        DroneDetailActivity detail = Robolectric.buildActivity(DroneDetailActivity.class, intent).setup().get();
        AppFixture.await(() -> "Phantom".equals(((TextView) detail.findViewById(R.id.display_name)).getText().toString()));
        // A weight of 1200 is shown in kilograms with two decimals: "1.20 kg".
        assertEquals("1.20 kg", ((TextView) detail.findViewById(R.id.weight)).getText().toString());

        detail.findViewById(R.id.drone_remove).performClick();
        AppFixture.await(detail::isFinishing);
        // After deletion, getDrone(id) still finds the drone in AuthUser, now marked as deleted.
        AppFixture.await(() -> AuthUser.getInstance().getDrone(id).isDeleted());
    }

    /**
     * Writes a FINISHED, OPEN-category flight lasting 600 that starts at fromSeconds in Unix
     * seconds, owned by the test user, into the zone collection.
     */
    private void seedFlight(String id, long fromSeconds) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("userId", uid);
        doc.put("name", id);
        doc.put("status", "FINISHED");
        doc.put("from", fromSeconds);
        doc.put("duration", 600L);
        doc.put("droneCategory", "OPEN");
        FirebaseFirestore.getInstance().collection("zone").document(id).set(doc);
    }

    @Test
    public void flightsAreListedNewestFirstAndNarrowedByDate() {
        long now = System.currentTimeMillis() / 1000;
        // One flight ten days ago and one now; the list must show "new" first.
        seedFlight("old", now - 10 * 24 * 3600);
        seedFlight("new", now);
        ShadowLooper.idleMainLooper();
        FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
        RecyclerView list = flights.findViewById(R.id.flight_list);
        AppFixture.await(() -> rows(list) == 2);
        assertEquals("new", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flight_number)).getText().toString());

        flights.findViewById(R.id.date_filter_from).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker's preselected date as the lower bound leaves one row; the
        // ten-day-old flight falls outside it.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        RecyclerView filtered = flights.findViewById(R.id.flight_list);
        AppFixture.await(() -> rows(filtered) == 1);

        // Clearing the filter brings both flights back.
        flights.findViewById(R.id.date_filter_clear).performClick();
        AppFixture.await(() -> rows(flights.findViewById(R.id.flight_list)) == 2);
    }

    @Test
    public void flightDetailDrawsEachWarningAndCancelsAPlannedFlight() {
        // Two square restriction zones from 0 to 500, each given by four corners; the second lies
        // inside the first, and both contain the planned circle centred at 47.5, 19.0 (47.49 to
        // 47.51 and 47.495 to 47.505 in latitude).
        Backend.seedZone("r1", "Reserve", "R", "restriction", 0, 500, 47.49, 18.99, 47.49, 19.01, 47.51, 19.01, 47.51, 18.99);
        Backend.seedZone("r2", "Park", "R", "restriction", 0, 500, 47.495, 18.995, 47.495, 19.005, 47.505, 19.005, 47.505, 18.995);
        Flight plan = new Flight();
        plan.name = "Plan";
        plan.description = new Flight.ZoneDescription();
        plan.feature = new ZoneFeature();
        plan.feature.type = ZoneFeature.FeatureType.CIRCLE;
        plan.feature.center = new Vertex(47.5, 19.0);
        plan.feature.radius = 100;
        plan.feature.height = new ZoneFeatureHeight(0, 100);
        // Starts an hour from now, so the flight is still planned and the cancel button applies.
        plan.from = new Date(System.currentTimeMillis() + 3_600_000);
        plan.duration = 1800;
        String[] id = new String[1];
        APIClient.getInstance(RuntimeEnvironment.getApplication()).createFlight(plan, true,
                new ResponseListener<CreateFlightResponse, CreateFlightErrorResponse>() {
                    @Override public void requestStarted() { }
                    // An error stores an empty id, so the wait ends and the length check below
                    // fails.
                    @Override public void onError(VolleyError error) { id[0] = ""; }
                    @Override public void onError(CreateFlightErrorResponse e, VolleyError error) { id[0] = ""; }
                    @Override public void onSuccess(CreateFlightResponse response) { id[0] = response.zone.id; }
                });
        AppFixture.await(() -> id[0] != null);
        assertTrue(id[0].length() > 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightDetailActivity.class)
                .putExtra(FlightDetailActivity.EXTRA_FLIGHT_KEY, id[0]);
        FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
        // The cancel button appears once the flight has loaded.
        AppFixture.await(() -> detail.findViewById(R.id.flight_cancel).getVisibility() == View.VISIBLE);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // One polygon is drawn for each of the two zones the plan overlaps; each outline has five
        // points, the four seeded corners and one more.
        AppFixture.await(() -> map[0] != null && map[0].getOnMap(Polygon.class).size() == 2);
        for (Polygon warning : map[0].getOnMap(Polygon.class)) {
            assertEquals(5, warning.getPoints().size());
        }
        detail.findViewById(R.id.flight_cancel).performClick();
        String[] status = new String[1];
        // The document is read again on each pass until cancelling has set its status to ERASED.
        AppFixture.await(() -> {
            FirebaseFirestore.getInstance().collection("zone").document(id[0]).get()
                    .addOnSuccessListener(doc -> status[0] = doc.getString("status"));
            return "ERASED".equals(status[0]);
        });
    }
}
