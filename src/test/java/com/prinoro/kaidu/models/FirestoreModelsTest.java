/*
 * Tests write raw maps into Firestore in the form the backend uses, read them back with toObject
 * or the Config constructor, and check the models' conversions. Those conversions cover seconds
 * into Date, lowercase or short strings into enums, renamed properties, nested features and
 * messages, and falling back to English text. Other checks cover the copy constructor, equality
 * and hashing, a longitude format, and drone metadata. setUp clears Firestore's local persistence
 * before each test.
 */
package com.prinoro.kaidu.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.utils.Geo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The models' document rules, read and written through Firestore as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreModelsTest {

    /**
     * Epoch seconds, because flight documents store times in seconds; it is fixed once for the
     * class, so every test shares it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private FirebaseFirestore db;

    @Before
    public void setUp() {
        db = FirebaseFirestore.getInstance();
        db.clearPersistence();
    }

    /**
     * Takes alternating key and value arguments; an odd count makes keyValues[i + 1] throw, and a
     * key that is not a String fails the cast.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** A flight document as the backend writes it: seconds, enum names, renamed properties. */
    private static Map<String, Object> flightDoc(String id, String status, long from) {
        // Times are seconds: created is 600 before from, and the duration is 1800, so with from =
        // NOW + 3600 the flight ends at NOW + 5400.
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
    public void zoneDocumentMapsIntoFlight() {
        DocumentReference doc = db.collection(Zone.DB_NODE_NAME).document("f1");
        doc.set(flightDoc("f1", "PUBLISHED", NOW + 3600));

        Flight flight = doc.get().getResult().toObject(Flight.class);
        assertEquals("f1", flight.id);
        assertEquals(Zone.ZoneStatus.PUBLISHED, flight.status);
        // Stored seconds become milliseconds: (NOW + 3600) * 1000.
        assertEquals((NOW + 3600) * 1000, flight.from.getTime());
        // getTill adds the duration to from: (NOW + 3600 + 1800) * 1000.
        assertEquals((NOW + 3600 + 1800) * 1000, flight.getTill().getTime());
        // The renamed properties droneRegistration, liabilityInsurance and droneCategory land in
        // the drone id, insurance and flightCategory.
        assertEquals("D-1", flight.getDroneId());
        assertTrue(flight.insurance);
        assertEquals(Zone.FlightCategory.SPECIFIC, flight.flightCategory);
        assertEquals("survey", flight.description.getText());
        assertEquals("F-9", flight.getFai());
        // The short unit "ft" maps to FEET, and "AMSL" on the upper bound maps to its own enum
        // constant.
        assertEquals(ZoneFeatureHeight.HeightUnit.FEET, flight.feature.height.toUnit);
        assertEquals(ZoneFeatureHeight.HeightType.AMSL, flight.feature.height.toType);
        // The lowercase severity "restriction" maps to RESTRICTION.
        assertEquals(ZoneMessage.MessageSeverity.RESTRICTION, flight.messages.get(0).severity);
        // The message has only "en" texts, so asking for "de" falls back to the English text.
        assertEquals("Controlled airspace", flight.messages.get(0).getText("de"));
        assertTrue(flight.hasWarning());
        // from is an hour after NOW, so the flight is in the future.
        assertTrue(flight.isFuture());

        // MainActivity draws only what maps: an unknown status is refused
        doc.set(flightDoc("f1", "LOST", NOW));
        // "LOST" is not a ZoneStatus constant, so mapping the document throws.
        assertThrows(RuntimeException.class, () -> doc.get().getResult().toObject(Zone.class));
    }

    @Test
    public void copiesKeepEveryFieldAndEqualModelsHashAlike() {
        DocumentReference doc = db.collection(Zone.DB_NODE_NAME).document("f1");
        Map<String, Object> cancelled = flightDoc("f1", "ERASED", NOW - 600);
        // cancelledAt is 300 seconds after from (NOW - 600).
        cancelled.put("cancelledAt", NOW - 300);
        doc.set(cancelled);

        Flight flight = doc.get().getResult().toObject(Flight.class);
        Flight copy = new Flight(flight);
        assertEquals("D-1", copy.getDroneId());
        assertTrue(copy.insurance);
        assertEquals(Zone.FlightCategory.SPECIFIC, copy.flightCategory);
        assertEquals("survey", copy.description.getText());
        assertEquals("F-9", copy.getFai());
        assertEquals(NOW - 300, (long) copy.getCancelledAt());
        // Once cancelled, the duration is cancelledAt - from = (NOW - 300) - (NOW - 600) = 300,
        // not the stored 1800.
        assertEquals(300, copy.getDuration());
        assertNull(new Zone().getCancelledAt());
        // A set holding one element shows that the flight and its copy are equal and hash alike.
        assertEquals(1, new HashSet<>(Arrays.asList(flight, copy)).size());

        Drone one = new Drone(), same = new Drone();
        // Two drones with only the same id set count as one in a set.
        one.id = same.id = "d1";
        assertEquals(1, new HashSet<>(Arrays.asList(one, same)).size());
    }

    @Test
    public void westLongitudeUnderOneDegree() {
        // Half a degree is 30 minutes, and the negative sign becomes "W" even though the
        // whole-degree part is 0.
        assertEquals("0°30'0\"W", Geo.getFormattedLonInDegree(-0.5));
    }

    @Test
    public void droneKeepsMillisecondsAndMeta() {
        // A non-zero millisecond part shows that drone times are kept as milliseconds, unlike
        // flight times in seconds.
        long createdMs = 1_700_000_123_456L;
        // Drone documents sit in a subcollection under the user document "u1".
        DocumentReference doc = db.collection(User.DB_NODE_NAME).document("u1").collection(Drone.DB_NODE_NAME).document("d1");
        doc.set(map("id", "d1", "displayName", "Hexa", "status", 1, "createdAt", createdMs,
                "meta", map("serialNumber", "SN-1", "weight", 2500, "isModel", true)));

        Drone drone = doc.get().getResult().toObject(Drone.class);
        assertEquals(createdMs, drone.createdAt.getTime());
        assertEquals("SN-1", drone.getRegistrationNumber());
        // A meta weight of 2500 reads as 2.5 kg.
        assertEquals(2.5f, drone.getWeightKg(), 0.0001);
        assertTrue(drone.isModel());
        // Status 1 is not the deleted status.
        assertFalse(drone.isDeleted());
    }

    @Test
    public void configMessagesBySeverityNameAndLanguage() {
        CollectionReference config = db.collection(Config.DB_NODE_NAME);
        config.document("adminMessage").set(map("severity", "warning", "text", map("en", "Maintenance", "de", "Wartung")));
        // This document's name matches no message field, so it does not fill zoneRequestMessage.
        config.document("other").set(map("severity", "critical"));

        Config read = new Config(config.get().getResult());
        // The lowercase "warning" maps to WARNING.
        assertEquals(Config.Message.Severity.WARNING, read.adminMessage.severity);
        assertEquals("Wartung", read.adminMessage.getText("de"));
        // "fr" is absent, so the English text is returned.
        assertEquals("Maintenance", read.adminMessage.getText("fr"));
        assertNull(read.zoneRequestMessage);
    }
}
