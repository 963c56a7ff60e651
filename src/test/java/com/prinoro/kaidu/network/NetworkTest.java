package com.prinoro.kaidu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.prinoro.kaidu.AppFixture;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.models.Vertex;
import com.prinoro.kaidu.models.WeatherData;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import standin.Backend;
import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Application app;
    private APIClient api;

    /** Records the one callback that ends a request. */
    static class Call<T, E> implements ResponseListener<T, E> {
        /**
         * started is set by requestStarted; done is set by whichever of the three ending callbacks
         * fires.
         */
        boolean started, done;
        T value;
        E body;
        VolleyError error;

        public void requestStarted() { started = true; }
        public void onError(VolleyError error) { this.error = error; done = true; }
        /**
         * Used when the failure comes with a parsed error body, such as the message sent for a
         * wrong password.
         */
        public void onError(E e, VolleyError error) { body = e; this.error = error; done = true; }
        public void onSuccess(T response) { value = response; done = true; }
    }

    static <T, E> Call<T, E> run(Consumer<Call<T, E>> request) {
        Call<T, E> call = new Call<>();
        request.accept(call);
        // requestStarted must be called within the request method itself, before any waiting.
        assertTrue(call.started);
        // Responses arrive asynchronously, so this polls until done rather than asserting at once.
        AppFixture.await(() -> call.done);
        return call;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppFixture.setUp();
        WeatherServer.reset();
        // Restriction square spanning latitude 46.00–46.02 and longitude 14.50–14.52.
        Backend.seedZone("ctr", "Town CTR", "CTR", "restriction", 0, 1000, 46.00, 14.50, 46.00, 14.52, 46.02, 14.52, 46.02, 14.50);
        // Prohibition square spanning latitude 46.10–46.12 and longitude 14.50–14.52.
        Backend.seedZone("p1", "Prison", "P", "prohibition", 0, 300, 46.10, 14.50, 46.10, 14.52, 46.12, 14.52, 46.12, 14.50);
        api = APIClient.getInstance(app);
    }

    private static AuthUser signIn() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // Polls until AuthUser exists and is loaded, since signing in creates and fills it
        // asynchronously.
        AppFixture.await(() -> AuthUser.getInstance() != null && AuthUser.getInstance().isLoaded());
        return AuthUser.getInstance();
    }

    /**
     * A circle of radius 200 at the given point, with a height of 0 to 100, a duration of 1800 and
     * drone "drone1"; the point alone decides which seeded zone it meets.
     */
    private static Flight circle(double lat, double lon) {
        Flight flight = new Flight();
        flight.feature = new ZoneFeature();
        flight.feature.type = ZoneFeature.FeatureType.CIRCLE;
        flight.feature.center = new Vertex(lat, lon);
        flight.feature.radius = 200;
        flight.feature.height = new ZoneFeatureHeight(0, 100);
        flight.duration = 1800;
        flight.setDroneId("drone1");
        return flight;
    }

    private static String status(String flightId) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(Zone.DB_NODE_NAME).document(flightId).get();
        // Idling the main looper lets the Firestore read complete before getResult is called.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult().getString("status");
    }

    @Test
    public void signInRefusesWrongPasswordThenLoadsUser() {
        Call<AuthenticateUserResponse, ErrorResponse> wrong = run(l -> api.authenticate(AppFixture.EMAIL, "nope", l));
        // A wrong password fails with AuthFailureError and still delivers an error body with a
        // message.
        assertTrue(wrong.error instanceof AuthFailureError);
        assertNotNull(wrong.body.message);

        AuthUser user = signIn();
        assertEquals(AppFixture.EMAIL, user.email);
        // The loaded user's id equals the Firebase uid.
        assertEquals(user.getUid(), user.id);
    }

    @Test
    public void dronesByNameActiveOrArchived() {
        // An AuthUser built directly and never signed in serves here as a plain drone store.
        AuthUser user = new AuthUser(AppFixture.EMAIL, AppFixture.PASSWORD);
        Drone active = new Drone(), archived = new Drone();
        active.id = "d1";
        archived.id = "d2";
        active.displayName = archived.displayName = "Hexa";
        archived.status = Drone.STATUS_DELETED;
        user.putDrone(active);
        user.putDrone(archived);
        // The flag picks between drones of the same name: false returns the active one, true the
        // archived one.
        assertEquals("d1", user.getDroneByName("Hexa", false).id);
        assertEquals("d2", user.getDroneByName("Hexa", true).id);
    }

    @Test
    public void failedTokenRefreshIsReportedAndSignOutReleasesTheUser() {
        AuthUser first = signIn();
        String uid = first.getUid();
        boolean[] failed = {false};
        first.addUserChangeEventListener(new AuthUser.OnUserFailedToLoadEventListener() {
            public void onAuthUserChanged(AuthUser user) { }
            public void onAuthUserFailedToLoad() { failed[0] = true; }
        });
        // Signed out meanwhile: the forced token refresh fails.
        FirebaseAuth.getInstance().signOut();
        // The forced token refresh fails because no one is signed in, which must reach
        // onAuthUserFailedToLoad.
        first.refreshUserFromRemote();
        AppFixture.await(() -> failed[0]);

        // The signed-out instance hears neither the next sign-in nor its user's documents.
        FirebaseFirestore.getInstance().collection(User.DB_NODE_NAME).document(uid).collection(Drone.DB_NODE_NAME)
                .document("d9").set(Map.of("id", "d9", "displayName", "Hexa"));
        AuthUser second = signIn();
        // The new instance hears the drone written for the same uid, so the write was visible to
        // listeners.
        AppFixture.await(() -> second.getDrone("d9") != null);
        // The old instance, though its uid is the same, has let go of both the auth user and the
        // drones.
        assertNull(first.getAuthUser());
        assertTrue(first.getDrones().isEmpty());
    }

    @Test
    public void createsFlightsByTheZonesTheyMeetAndFinishesThem() {
        signIn();
        // Free airspace: approved at once and published.
        Call<CreateFlightResponse, CreateFlightErrorResponse> free = run(l -> api.createFlight(circle(45.5, 14.0), false, l));
        assertTrue(free.value.isSuccessful() && free.value.isApproved());
        assertTrue(free.value.zoneMessage.isEmpty());
        assertEquals("PUBLISHED", status(free.value.zone.id));

        // A restriction: created, waiting for the pilot's confirmation, then approved.
        Call<CreateFlightResponse, CreateFlightErrorResponse> restricted = run(l -> api.createFlight(circle(46.01, 14.51), false, l));
        assertFalse(restricted.value.isApproved());
        assertEquals(ZoneMessage.MessageSeverity.RESTRICTION, restricted.value.zoneMessage.get(0).severity);
        assertEquals(1, restricted.value.zone.messages.size());
        // The flight is stored but waits as PREPARED until the pilot approves it.
        assertEquals("PREPARED", status(restricted.value.zone.id));
        UpdateFlightRequest approve = new UpdateFlightRequest(restricted.value.zone.id);
        // approve = 1 is the pilot's confirmation that moves the flight to PUBLISHED.
        approve.approve = 1;
        Call<Flight, ErrorResponse> approved = run(l -> api.updateFlight(approve, l));
        assertEquals(Zone.ZoneStatus.PUBLISHED, approved.value.status);

        // A prohibition: refused with the conflicts.
        Call<CreateFlightResponse, CreateFlightErrorResponse> refused = run(l -> api.createFlight(circle(46.11, 14.51), false, l));
        // 46.11, 14.51 lies inside the prohibition square: no flight is returned, only an error
        // body listing the conflicts.
        assertNull(refused.value);
        assertTrue(refused.body.hasErrors());

        // Finishing the flying one.
        UpdateFlightRequest finish = new UpdateFlightRequest(free.value.zone.id);
        // deactivate = 1 ends the published flight, and the stored status becomes FINISHED as
        // well.
        finish.deactivate = 1;
        Call<Flight, ErrorResponse> finished = run(l -> api.updateFlight(finish, l));
        assertEquals(Zone.ZoneStatus.FINISHED, finished.value.status);
        assertEquals("FINISHED", status(free.value.zone.id));
    }

    @Test
    public void restrictionsAtAPointAndFuaZones() {
        signIn();
        // The point lies inside the restriction square, so success is true and the first item is
        // that zone.
        Call<RestrictionInfoResponse, ErrorResponse> inside = run(l -> api.getRestrictions(new LatLng(46.01, 14.51), "en", true, l));
        assertTrue(inside.value.success());
        assertEquals("Town CTR", inside.value.items[0].name);
        Call<RestrictionInfoResponse, ErrorResponse> outside = run(l -> api.getRestrictions(new LatLng(45.0, 14.0), "en", true, l));
        // success is false when no zone covers the point, even though the request itself completed
        // with an empty list.
        assertFalse(outside.value.success());
        assertEquals(0, outside.value.items.length);

        // Because the window starts at epoch 0, the feature's TIME_FROM_REAL reads
        // 1970-01-01T00:00:00Z.
        Backend.seedFuaZone("fua1", "Exercise", new Date(0), new Date(4102444800000L), 0, 500, 45.0, 14.0, 45.0, 14.1, 45.1, 14.1);
        Call<JsonObject, ErrorResponse> fua = run(api::getFuaZones);
        JsonObject properties = fua.value.getAsJsonArray("features").get(0).getAsJsonObject().getAsJsonObject("properties");
        assertEquals("1970-01-01T00:00:00Z", properties.get("TIME_FROM_REAL").getAsString());
    }

    @Test
    public void weatherComesFromObservationsNearby() {
        long now = System.currentTimeMillis();
        // Two observations at the same place, one an hour before now and one an hour after; the
        // request point 46.06, 14.51 lies near them.
        WeatherServer.observe(46.05, 14.5, new Date(now - 3600000), 11.5, 270, 3.5, 800, "Clear", "clear sky", "01d");
        WeatherServer.observe(46.05, 14.5, new Date(now + 3600000), 14.0, 200, 5.0, 500, "Rain", "light rain", "10d");
        Call<WeatherData, ErrorResponse> call = run(l -> OpenWeatherClient.getInstance(app).getWeather(new LatLng(46.06, 14.51), "en", l));
        WeatherData weather = call.value;
        // Set to now, the weather takes the earlier observation (11.5, clear sky, 270) rather than
        // the later one.
        weather.setDate(new Date(now));
        assertTrue(weather.hasData());
        assertEquals(11.5, weather.getTemp(), 0.001);
        assertEquals("clear sky", weather.getDescription());
        assertEquals(270, weather.getWindDirection());
    }

    @Test
    public void wmsTilesOnlyInsideTheZoomRange() {
        // Zoom 9 lies inside the 9–18 range, so a 256-wide tile with image data is returned.
        Tile tile = TileProviderFactory.getOsgeoWmstTileProvider(9, 18, true).getTile(280, 180, 9);
        assertEquals(256, tile.width);
        assertEquals('P', tile.data[1]);
        // Zoom 5 lies below the minimum of 9, so no tile is returned.
        assertNull(TileProviderFactory.getOsgeoWmstTileProvider(9, 18, false).getTile(1, 1, 5));
    }
}
