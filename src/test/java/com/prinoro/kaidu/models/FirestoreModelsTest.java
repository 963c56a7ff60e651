package com.prinoro.kaidu.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The models' document rules, read and written through Firestore as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreModelsTest {

    private static final long NOW = System.currentTimeMillis() / 1000;
    private FirebaseFirestore db;

    @Before
    public void setUp() {
        db = FirebaseFirestore.getInstance();
        db.clearPersistence();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** A flight document as the backend writes it: seconds, enum names, renamed properties. */
    private static Map<String, Object> flightDoc(String id, String status, long from) {
        return map("id", id, "userId", "u1", "type", "DRONE_ZONE", "status", status,
                "created", from - 600, "from", from, "duration", 1800L,
                "droneRegistration", "D-1", "liabilityInsurance", true, "droneCategory", "SPECIFIC",
                "purpose", map("type", "OTHER", "description", "survey"),
                "params", map("faiNumber", "F-9"),
                "feature", map("type", "CIRCLE", "radius", 150, "center", map("lat", 46.5, "lon", 14.2),
                        "height", map("from", 0, "to", 400, "fromUnit", "ft", "toUnit", "ft", "fromType", "AGL", "toType", "AMSL")),
                "messages", Arrays.asList(map("zoneId", id, "created", from - 600, "type", "WARNING", "severity", "restriction",
                        "texts", map("en", map("ui", map("title", "CTR", "text", "Controlled airspace"))))));
    }

    @Test
    public void futureFlightsQueryMapsZoneDocumentIntoFlight() {
        CollectionReference zones = db.collection(Zone.DB_NODE_NAME);
        zones.document("f1").set(flightDoc("f1", "PUBLISHED", NOW + 3600));
        zones.document("f2").set(flightDoc("f2", "FINISHED", NOW + 3600));   // status not asked for
        zones.document("f3").set(flightDoc("f3", "PREPARED", NOW - 3600));   // already started

        // MainActivity's count of future flights
        QuerySnapshot result = zones.whereEqualTo("userId", "u1")
                .whereIn("status", Arrays.asList(Zone.ZoneStatus.PREPARED, Zone.ZoneStatus.PUBLISHED, Zone.ZoneStatus.ACTIVATED))
                .whereGreaterThan("from", NOW).limit(5).get().getResult();
        assertEquals(1, result.size());

        Flight flight = result.getDocuments().get(0).toObject(Flight.class);
        assertEquals("f1", flight.id);
        assertEquals(Zone.ZoneStatus.PUBLISHED, flight.status);
        assertEquals((NOW + 3600) * 1000, flight.from.getTime());
        assertEquals((NOW + 3600 + 1800) * 1000, flight.getTill().getTime());
        assertEquals((NOW + 3000) * 1000, flight.created.getTime());
        assertEquals("D-1", flight.getDroneId());
        assertTrue(flight.insurance);
        assertEquals(Zone.FlightCategory.SPECIFIC, flight.flightCategory);
        assertEquals("survey", flight.description.getText());
        assertEquals("F-9", flight.getFai());
        assertEquals(ZoneFeature.FeatureType.CIRCLE, flight.feature.type);
        assertEquals(46.5, flight.feature.center.lat, 0);
        assertEquals(ZoneFeatureHeight.HeightUnit.FEET, flight.feature.height.toUnit);
        assertEquals(ZoneFeatureHeight.HeightType.AMSL, flight.feature.height.toType);
        assertEquals(ZoneMessage.MessageSeverity.RESTRICTION, flight.messages.get(0).severity);
        assertEquals("Controlled airspace", flight.messages.get(0).getText("de"));
        assertTrue(flight.hasWarning());
        assertTrue(flight.isFuture());

        // MainActivity draws only what maps: an unknown status is refused
        zones.document("bad").set(flightDoc("bad", "LOST", NOW));
        assertThrows(RuntimeException.class, () -> zones.document("bad").get().getResult().toObject(Zone.class));
    }

    @Test
    public void droneKeepsMillisecondsAndMeta() {
        long createdMs = 1_700_000_123_456L;
        CollectionReference drones = db.collection(User.DB_NODE_NAME).document("u1").collection(Drone.DB_NODE_NAME);
        drones.document("d0").set(map("id", "d0", "displayName", "Old", "status", 0));
        drones.document("d1").set(map("id", "d1", "displayName", "Hexa", "status", 1, "createdAt", createdMs,
                "meta", map("serialNumber", "SN-1", "weight", 2500, "isModel", true)));

        // MainActivity's pick of an active drone
        Drone drone = drones.whereEqualTo("status", Drone.STATUS_ACTIVE).limit(1).get().getResult()
                .getDocuments().get(0).toObject(Drone.class);
        assertEquals("d1", drone.id);
        assertEquals(createdMs, drone.createdAt.getTime());
        assertEquals("SN-1", drone.getRegistrationNumber());
        assertEquals(Long.valueOf(2500), drone.getWeight());
        assertEquals(2.5f, drone.getWeightKg(), 0.0001);
        assertTrue(drone.isModel());
        assertFalse(drone.isDeleted());
        assertNull(drones.document("none").get().getResult().toObject(Drone.class));
    }

    @Test
    public void zoneListenerSeesAddedModifiedRemoved() {
        CollectionReference zones = db.collection(Zone.DB_NODE_NAME);
        zones.document("a").set(flightDoc("a", "PUBLISHED", NOW));
        Query visible = zones.whereIn("status", Arrays.asList(Zone.ZoneStatus.PUBLISHED, Zone.ZoneStatus.ACTIVATED));
        List<String> events = new ArrayList<>();
        ListenerRegistration registration = visible.addSnapshotListener((value, error) -> {
            for (DocumentChange dc : value.getDocumentChanges())
                events.add(dc.getType() + " " + dc.getDocument().getId() + " " + dc.getDocument().toObject(Zone.class).status);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ADDED a PUBLISHED"), events);

        zones.document("b").set(flightDoc("b", "ACTIVATED", NOW));
        zones.document("a").update("status", Zone.ZoneStatus.ACTIVATED);   // as MainActivity writes it
        zones.document("a").update("status", Zone.ZoneStatus.FINISHED);
        zones.document("c").set(flightDoc("c", "ERASED", NOW));             // never visible
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ADDED a PUBLISHED", "ADDED b ACTIVATED", "MODIFIED a ACTIVATED", "REMOVED a ACTIVATED"), events);

        registration.remove();
        zones.document("b").update("status", Zone.ZoneStatus.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, events.size());
    }

    @Test
    public void savedLocationRoundTripsNewestFirst() {
        CollectionReference saved = db.collection(User.DB_NODE_NAME).document("u1").collection(SavedMapLocation.DB_NODE_NAME);
        // LocationSelectorActivity: add, then write the document's id into it
        SavedMapLocation pin = new SavedMapLocation(null, new SavedMapLocation.LatLng(46.1, 14.5), null, "Pin");
        pin.setLastUsed(NOW - 100);
        DocumentReference ref = saved.add(pin).getResult();
        pin.setId(ref.getId());
        saved.document(ref.getId()).set(pin);
        SavedMapLocation place = new SavedMapLocation("p", null, "place-7", "Lake");
        place.setLastUsed(NOW);
        saved.document("p").set(place);

        // LocationSearchFragment's order
        List<SavedMapLocation> read = new ArrayList<>();
        saved.orderBy("lastUsed", Query.Direction.DESCENDING).get().getResult()
                .forEach(doc -> read.add(doc.toObject(SavedMapLocation.class)));
        assertEquals(Arrays.asList(place, pin), read);
        assertEquals(NOW - 100, read.get(1).getLastUsed());
        assertTrue(read.get(0).isSearch());
        assertEquals(true, saved.document("p").get().getResult().get("search"));
    }

    @Test
    public void configMessagesBySeverityNameAndLanguage() {
        CollectionReference config = db.collection(Config.DB_NODE_NAME);
        config.document("adminMessage").set(map("severity", "warning", "text", map("en", "Maintenance", "de", "Wartung")));
        config.document("other").set(map("severity", "critical"));

        Config read = new Config(config.get().getResult());
        assertEquals(Config.Message.Severity.WARNING, read.adminMessage.severity);
        assertEquals("Wartung", read.adminMessage.getText("de"));
        assertEquals("Maintenance", read.adminMessage.getText("fr"));
        assertNull(read.zoneRequestMessage);
    }
}
