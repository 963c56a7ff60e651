/*
 * Exercises the main map screen end to end: zones drawn from Firestore and Backend seeds, the tile
 * overlay, shape validation, starting and finishing flights, weather, long-press restrictions,
 * location handling, navigation and push messages. setUp seeds one drone and grants location
 * permissions. open signs in, waits for the drones to load, builds MainActivity, and waits for its
 * GoogleMap and the drone name, so each test starts from a ready map. Zones are counted by fill
 * colour through polygonsFilled, and zoneDoc builds the zone documents the map reads. tearDown
 * takes any opened screen through pause, stop and destroy.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.services.KaiduFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.Backend;
import standin.WeatherServer;

/** The main map screen's jobs, through MainActivity on the stand-ins, for a signed-in pilot with one drone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The default camera position (R.dimen.default_location_lat/lng). */
    private static final double LAT = 47.4979, LON = 19.0402;

    /**
     * Seeded account; its uid keys the drone and zone documents.
     */
    private Backend.Account account;
    /**
     * Kept so tests can pause and resume the screen and tearDown can end it; stays null when a
     * test never calls open.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The screen's map, captured in open; tests query it for markers, shapes and overlays, and
     * drive drags and long clicks through it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        FirebaseFirestore.getInstance().clearPersistence();
        account = AppFixture.setUp();
        // WeatherServer is reset so weather set by an earlier test does not carry over.
        WeatherServer.reset();
        // Both location permissions are granted before the screen starts, so it can ask for
        // location updates without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Map<String, Object> drone = new HashMap<>();
        drone.put("id", "d1");
        drone.put("displayName", "Hexa");
        drone.put("status", 1L);
        // createdAt is written in milliseconds here, while the zone times are in seconds.
        drone.put("createdAt", System.currentTimeMillis());
        drone.put("meta", new HashMap<>(Collections.singletonMap("weight", 800L)));
        db().collection("droneUser").document(account.uid).collection("drones").document("d1").set(drone);
    }

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /** Signs in, waits for the user and opens the map screen with its map. */
    private void open() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // Waits for the drones to be loaded, not just for sign-in, so the screen can show Hexa.
        AppFixture.await(() -> AuthUser.getInstance() != null && AuthUser.getInstance().isLoadedDrones());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        AppFixture.await(() -> ready[0] != null);
        map = ready[0];
        // The drone name appearing marks the screen as set up.
        AppFixture.await(() -> "Hexa".contentEquals(text(R.id.flight_drone_name)));
    }

    private CharSequence text(int id) {
        return ((TextView) main.findViewById(id)).getText();
    }

    private int colour(int id) {
        return ContextCompat.getColor(main, id);
    }

    private long polygonsFilled(int colourId) {
        int c = colour(colourId);
        // Shapes may be polygons or circles, so both kinds with the fill colour are counted; one
        // polygon and one circle of that colour give 2.
        return map.getOnMap(Polygon.class).stream().filter(p -> p.getFillColor() == c).count()
                + map.getOnMap(Circle.class).stream().filter(p -> p.getFillColor() == c).count();
    }

    /** A drone-zone document as the backend writes it: a 100 m circle around the default position. */
    private static Map<String, Object> zoneDoc(String id, String userId, String status, long fromSeconds) {
        // Height band from 0 to 100 m above ground level, in the fields the backend writes.
        Map<String, Object> height = new HashMap<>();
        height.put("from", 0L);
        height.put("to", 100L);
        height.put("fromUnit", "m");
        height.put("toUnit", "m");
        height.put("fromType", "AGL");
        height.put("toType", "AGL");
        Map<String, Object> center = new HashMap<>();
        center.put("lat", LAT);
        center.put("lon", LON);
        Map<String, Object> feature = new HashMap<>();
        feature.put("type", "CIRCLE");
        feature.put("center", center);
        feature.put("radius", 100.0);
        feature.put("height", height);
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("userId", userId);
        doc.put("type", "DRONE_ZONE");
        doc.put("status", status);
        doc.put("name", "Flight " + id);
        // created and from both take the given start in seconds, and the zone covers 1800 s, or 30
        // minutes, from then.
        doc.put("created", fromSeconds);
        doc.put("from", fromSeconds);
        doc.put("duration", 1800L);
        doc.put("feature", feature);
        doc.put("messages", new ArrayList<>());
        // droneRegistration names the seeded drone d1.
        doc.put("droneRegistration", "d1");
        doc.put("droneCategory", "OPEN");
        doc.put("purpose", new HashMap<>(Collections.singletonMap("type", "PRIVATE")));
        return doc;
    }

    private static long nowSeconds() {
        // Seconds since the epoch, the unit that zoneDoc's times use.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only a screen that open built is taken through the rest of its lifecycle.
            controller.pause().stop().destroy();
        }
    }

    /** Waits for a shown dialog (not the progress dialog) holding the view with this id, or a message. */
    private static AlertDialog awaitDialog(int viewId) {
        // A viewId of 0 accepts any shown alert, for tests that only read the message.
        AppFixture.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                    && (viewId == 0 || d.findViewById(viewId) != null);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void zonesAreDrawnInTheirKindsColourAndFollowChanges() {
        // A four-corner prohibited area lying 0.01 to 0.02 degrees north of the default position.
        Backend.seedZone("nd1", "Airport", "NoDrone", "prohibition", 0, 500,
                LAT + 0.01, LON - 0.01, LAT + 0.01, LON + 0.01, LAT + 0.02, LON + 0.01, LAT + 0.02, LON - 0.01);
        // Another pilot's published zone, begun a minute ago, must be drawn in the other-drone
        // colour.
        db().collection("zone").document("z2").set(zoneDoc("z2", "another-pilot", "PUBLISHED", nowSeconds() - 60));
        open();
        // Both zones must appear exactly once, each in its own fill colour.
        AppFixture.await(() -> polygonsFilled(R.color.zone_no_drone_fill) == 1 && polygonsFilled(R.color.zone_other_drone_fill) == 1);

        Map<String, Object> warning = new HashMap<>(Collections.singletonMap("type", "WARNING"));
        // Adding a WARNING message to the zone recolours it from the other-drone fill to the
        // warning fill.
        db().collection("zone").document("z2").update("messages", new ArrayList<>(Collections.singletonList(warning)));
        AppFixture.await(() -> polygonsFilled(R.color.zone_other_drone_fill) == 0 && polygonsFilled(R.color.zone_warning_fill) == 1);

        // Once FINISHED the zone leaves the map, while the prohibited area stays.
        db().collection("zone").document("z2").update("status", "FINISHED");
        AppFixture.await(() -> polygonsFilled(R.color.zone_warning_fill) == 0);
        assertEquals(1, polygonsFilled(R.color.zone_no_drone_fill));
    }

    @Test
    public void onlyActiveFuaZonesAreShown() {
        // f1 runs from an hour ago to an hour from now, and f2 ended two hours ago, so only f1 is
        // drawn, in the warning fill.
        long hour = TimeUnit.HOURS.toMillis(1);
        long now = System.currentTimeMillis();
        Backend.seedFuaZone("f1", "Exercise now", new Date(now - hour), new Date(now + hour), 0, 1000,
                LAT - 0.02, LON - 0.02, LAT - 0.02, LON - 0.01, LAT - 0.01, LON - 0.01);
        Backend.seedFuaZone("f2", "Exercise past", new Date(now - 3 * hour), new Date(now - 2 * hour), 0, 1000,
                LAT + 0.03, LON + 0.03, LAT + 0.03, LON + 0.04, LAT + 0.04, LON + 0.04);
        open();
        AppFixture.await(() -> polygonsFilled(R.color.zone_warning_fill) == 1);
        assertEquals(1, polygonsFilled(R.color.zone_warning_fill));
    }

    @Test
    public void tileOverlayFollowsTheFlightCategorysAltitude() throws Exception {
        open();
        List<TileOverlay> overlays = map.getOnMap(TileOverlay.class);
        assertEquals(1, overlays.size());
        // Tile x 0, y 0 at zoom 10 under the default category is kept as the reference bytes.
        byte[] low = overlays.get(0).getTileProvider().getTile(0, 0, 10).data;

        // With SPECIFIC set and the screen resumed, the overlay is rebuilt; exactly one must
        // remain, and its tile bytes must differ.
        AuthUser.getInstance().lastUsedFlightPrefs.flightCategory = Zone.FlightCategory.SPECIFIC;
        controller.pause().resume();
        overlays = map.getOnMap(TileOverlay.class);
        assertEquals(1, overlays.size());
        assertFalse(java.util.Arrays.equals(low, overlays.get(0).getTileProvider().getTile(0, 0, 10).data));
    }

    @Test
    public void shapeValidationEnablesAndDisablesTheFlightButton() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // The user is loaded before CORRIDOR is set on its last-used prefs, which open then uses
        // to draw the shape.
        AppFixture.await(() -> AuthUser.getInstance() != null && AuthUser.getInstance().isLoaded());
        AuthUser.getInstance().lastUsedFlightPrefs.flightPathType = Zone.FlightPathType.CORRIDOR;
        open();
        TextView button = main.findViewById(R.id.flight_button);
        // The draggable marker is the corridor's movable end; its start position is kept so it can
        // be dragged back.
        AppFixture.await(() -> map.getOnMap(Marker.class).stream().anyMatch(Marker::isDraggable));
        Marker end = map.getOnMap(Marker.class).stream().filter(Marker::isDraggable).findFirst().get();
        LatLng start = end.getPosition();
        assertTrue(button.isEnabled());

        map.dragMarker(end, new LatLng(start.latitude + 0.05, start.longitude)); // ~5.5 km: too long
        ShadowLooper.idleMainLooper();
        // The overlong corridor disables the button and shows the validation error.
        assertFalse(button.isEnabled());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.map_validation_error).getVisibility());

        // Dragging back to the start makes the shape valid again and re-enables the button.
        map.dragMarker(end, start);
        ShadowLooper.idleMainLooper();
        assertTrue(button.isEnabled());
    }

    @Test
    public void flightStartsWithDefaultsAndFinishes() {
        open();
        assertEquals(main.getString(R.string.main__start_flying), text(R.id.flight_button).toString());
        main.findViewById(R.id.flight_button).performClick();
        // After the click the button switches to finish. The new flight must appear once in the
        // approved fill, with the success toast and a non-empty plan text.
        AppFixture.await(() -> main.getString(R.string.main__finish_flying).contentEquals(text(R.id.flight_button)));
        assertEquals(1, polygonsFilled(R.color.zone_approved_fill));
        assertEquals(main.getString(R.string.main__flight_creation_success), ShadowToast.getTextOfLatestToast());
        assertFalse(text(R.id.flight_plan).toString().isEmpty());

        // A second click finishes the flight, and its approved zone is removed.
        main.findViewById(R.id.flight_button).performClick();
        AppFixture.await(() -> main.getString(R.string.main__start_flying).contentEquals(text(R.id.flight_button)));
        assertEquals(0, polygonsFilled(R.color.zone_approved_fill));
    }

    @Test
    public void futureFlightLimitIsKept() {
        // Five of the user's own published zones start 1 to 5 days ahead; with these in place, a
        // new flight is refused with the max-future-flights message.
        for (int i = 0; i < 5; i++) {
            db().collection("zone").document("p" + i).set(zoneDoc("p" + i, account.uid, "PUBLISHED", nowSeconds() + TimeUnit.DAYS.toSeconds(i + 1)));
        }
        open();
        main.findViewById(R.id.flight_button).performClick();
        AlertDialog dialog = awaitDialog(0);
        assertEquals(main.getString(R.string.main__flight_creation_max_future_flights_error),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void restrictedFlightAsksAndFliesOnceApproved() {
        // The restriction spans 0.01 degrees on each side of the default position, so a flight
        // there collects one message.
        Backend.seedZone("r1", "Nature reserve", "R", "restriction", 0, 500,
                LAT - 0.01, LON - 0.01, LAT - 0.01, LON + 0.01, LAT + 0.01, LON + 0.01, LAT + 0.01, LON - 0.01);
        open();
        main.findViewById(R.id.flight_button).performClick();
        // The messages dialog lists one entry; pressing the positive button goes ahead and starts
        // the flight.
        AlertDialog dialog = awaitDialog(R.id.messagesList);
        assertEquals(1, ((ListView) dialog.findViewById(R.id.messagesList)).getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.await(() -> main.getString(R.string.main__finish_flying).contentEquals(text(R.id.flight_button)));
    }

    @Test
    public void countdownUntilAFlightStartsThenFlightMode() {
        open();
        // Planned once the screen is up, 2-3 s ahead: the countdown is seen first, then the
        // wall-clock start; the timer runs on the looper's clock, moved on here.
        db().collection("zone").document("c1").set(zoneDoc("c1", account.uid, "PUBLISHED", nowSeconds() + 3));
        // The button counts down while the start is 2-3 s away, so its text begins with Starts in
        // 00:0.
        AppFixture.await(() -> text(R.id.flight_button).toString().startsWith("Starts in 00:0"));
        AppFixture.await(() -> {
            // Each check moves the looper clock one second on, until the button switches to finish
            // at the start time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return main.getString(R.string.main__finish_flying).contentEquals(text(R.id.flight_button));
        });
    }

    @Test
    public void weatherIsShownForTheCameraTarget() {
        // Weather at the default position: 21.4 °C, wind 3.2 m/s from 180°, described as broken
        // clouds.
        WeatherServer.observe(LAT, LON, new Date(), 21.4, 180, 3.2, 803, "Clouds", "broken clouds", "04n");
        open();
        AppFixture.await(() -> text(R.id.main__weather_text).toString().contains("broken clouds"));
        // The temperature appears as 21 without decimals, and the wind speed and direction as
        // observed.
        assertEquals("21 °C, broken clouds, wind 3.2 m/s 180°", text(R.id.main__weather_text).toString());
        assertNotNull(((ImageView) main.findViewById(R.id.main__weather_icon)).getDrawable());
        assertEquals(main.getString(R.string.main__weather_currently), text(R.id.main__weather_label).toString());
    }

    @Test
    public void longPressShowsTheRestrictionsThere() {
        Backend.seedZone("r2", "Stadium", "R", "restriction", 0, 500,
                LAT - 0.01, LON - 0.01, LAT - 0.01, LON + 0.01, LAT + 0.01, LON + 0.01, LAT + 0.01, LON - 0.01);
        open();
        // A long press on the default position lies inside r2 and lists one restriction.
        map.performLongClick(new LatLng(LAT, LON));
        AlertDialog dialog = awaitDialog(R.id.messagesList);
        assertEquals(1, ((ListView) dialog.findViewById(R.id.messagesList)).getAdapter().getCount());
        dialog.dismiss();

        // A press 0.2 degrees away lies outside every seeded zone, so only the empty toast appears
        // and no dialog is showing.
        map.performLongClick(new LatLng(LAT + 0.2, LON + 0.2));
        AppFixture.await(() -> main.getString(R.string.main__restrictions_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myLocationPickedLocationAndCameraReset() {
        open();
        // A GPS fix at 47.6, 19.2 must move the camera there.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6);
        fix.setLongitude(19.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppFixture.await(() -> Math.abs(map.getCameraPosition().target.latitude - 47.6) < 1e-6);

        // The camera is first moved away, with bearing 45, so the next check sees the button's own
        // effect.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(LAT, LON), 14, 0, 45)));
        main.findViewById(R.id.go_to_my_location).performClick();
        assertEquals(19.2, map.getCameraPosition().target.longitude, 1e-6);

        main.findViewById(R.id.go_to_gps).performClick();
        // go_to_gps opens LocationSelectorActivity for a result; an answer with a location extra
        // of 47.3, 18.9 moves the camera and the selector circle there.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().putExtra("location", new LatLng(47.3, 18.9)));
        ShadowLooper.idleMainLooper();
        assertEquals(47.3, map.getCameraPosition().target.latitude, 1e-6);
        // Takes the first Circle on the map as the location selector.
        Circle selector = map.getOnMap(Circle.class).get(0);
        assertEquals(47.3, selector.getCenter().latitude, 1e-6);

        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(LAT, LON), 14, 0, 45)));
        // Reset brings the bearing from 45 back to 0.
        main.findViewById(R.id.reset).performClick();
        assertEquals(0, map.getCameraPosition().bearing, 0);

        // A paused screen must have no location listeners left; it is resumed again so tearDown
        // starts from a resumed state.
        controller.pause();
        assertTrue(shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        controller.resume();
    }

    @Test
    public void bottomNavigationOpensProfileFlightsAndDrones() {
        open();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Each bottom navigation item starts its own activity, checked in the order flights,
        // drones, profile.
        nav.setSelectedItemId(R.id.nav_flights);
        assertEquals(FlightsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.setSelectedItemId(R.id.nav_drones);
        assertEquals(DronesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.setSelectedItemId(R.id.nav_profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushedFlightUpdateReachesTheMap() {
        // Waiting for approval: not among the zones the map listens to.
        db().collection("zone").document("u1").set(zoneDoc("u1", account.uid, "PREPARED", nowSeconds() - 10));
        open();
        assertEquals(main.getString(R.string.main__start_flying), text(R.id.flight_button).toString());

        // A ZoneApproved push for u1 is delivered straight to the service. It must bring the
        // flight onto the map, switch the button to finish and show the zone's name as the plan.
        KaiduFirebaseMessagingService service = Robolectric.setupService(KaiduFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("type", "ZoneApproved").addData("zoneId", "u1")
                .addData("message", "{\"zoneId\":\"u1\",\"type\":\"INFO\",\"severity\":\"info\"}").build());
        AppFixture.await(() -> main.getString(R.string.main__finish_flying).contentEquals(text(R.id.flight_button)));
        assertEquals("Flight u1", text(R.id.flight_plan).toString());
    }

    @Test
    public void newPushTokenIsStoredUnderTheUser() {
        open();
        // onNewToken must store token-1 as a document under the user's FCM token collection.
        Robolectric.setupService(KaiduFirebaseMessagingService.class).onNewToken("token-1");
        ShadowLooper.idleMainLooper();
        // The array stays null until the read returns, then holds whether the token document
        // exists.
        Boolean[] stored = new Boolean[1];
        db().collection("droneUser").document(account.uid).collection(AuthUser.DB_NODE_FCM_TOKEN_NAME)
                .document("token-1").get().addOnSuccessListener(s -> stored[0] = s.exists());
        AppFixture.await(() -> stored[0] != null);
        assertTrue(stored[0]);
    }
}
