/*
 * Drives the editable shapes inside a Robolectric activity whose map keeps what is added and has
 * test-only gesture methods. Each test builds a Polygon, Corridor or Circle on that map, moves or
 * taps its vertex markers, and checks the validation report, the drawn map objects and the WKT.
 * Reports reach lastValid and lastErrors through the listener that listen() installs, so listen()
 * must run before the drag being checked. The last test drives the validators directly with
 * CyclicArray point lists.
 */
package com.prinoro.maps.customshapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.prinoro.kaidu.utils.WktConverter;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.EdgeAngleValidator;
import com.prinoro.maps.customshapes.validators.EdgeIntersectionValidator;
import com.prinoro.maps.customshapes.validators.RangeValidator;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Editable shapes on the map: validation rules, vertex drags, phantom vertices and WKT. */
@RunWith(RobolectricTestRunner.class)
public class ShapesTest {
    private static final double D = 0.01; // degrees, about 1.1 km north-south
    private Context context;
    private GoogleMap map;
    /**
     * Boxed so that null means no report has arrived since setUp; assertFalse on a null value
     * fails with a NullPointerException rather than an assertion message.
     */
    private Boolean lastValid;
    private List<ValidationException> lastErrors;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // map is set only by this callback; idle() then runs the main looper's queued tasks before
        // any test reads the field.
        fragment.getMapAsync(googleMap -> map = googleMap);
        idle();
        context = activity;
        lastValid = null;
    }

    private static LatLng at(double north, double east) {
        // Offsets count in units of D from a fixed base point, so at(1, 1) is (47.51, 19.06).
        return new LatLng(47.5 + north * D, 19.05 + east * D);
    }

    private void listen(Shape shape) {
        shape.setValidationStateListener((valid, errors) -> {
            lastValid = valid;
            lastErrors = errors;
        });
    }

    private void drag(SelfDividingLine shape, int vertex, LatLng to) {
        idle(); // maps-utils' managers attach their map listeners on the main looper
        // dragMarker returns false when the marker is not on the map or is not draggable, so this
        // also asserts that the vertex can be dragged.
        assertTrue(map.dragMarker(shape.mVertices.get(vertex).mMarker, to));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertReported(int messageId) {
        assertFalse(lastValid);
        // Exactly one error is expected, so a drag that breaks two rules at once fails here.
        assertEquals(1, lastErrors.size());
        assertEquals(messageId, lastErrors.get(0).getMessageId());
    }

    private Polygon square(double minEdgeAngle, double maxArea) {
        return new Polygon(context, map, 100, minEdgeAngle, maxArea,
                new ArrayList<>(Arrays.asList(at(0, 0), at(0, 1), at(1, 1), at(1, 0))));
    }

    @Test
    public void polygonReportsEachRuleWhenAVertexIsDragged() {
        Polygon polygon = square(0, 2e6);
        listen(polygon);
        // In D-squares, this quadrilateral has an area of 1.1, against 1 for the starting square.
        drag(polygon, 2, at(1.1, 1.1));
        assertTrue(lastValid);
        assertTrue(lastErrors.isEmpty());
        // By the shoelace formula, (0,0), (0,1), (3,3), (1,0) encloses 3 D-squares, so only the
        // area rule breaks.
        drag(polygon, 2, at(3, 3));
        assertReported(R.string.shapes_validation_polygon_area_too_big);
        // get(0) is the first shape's polygon, since the shapes built later in this test are added
        // after it.
        com.google.android.gms.maps.model.Polygon drawn = map.getOnMap(com.google.android.gms.maps.model.Polygon.class).get(0);
        assertEquals(context.getColor(R.color.shapes_invalid_boundary_fill), drawn.getFillColor());
        assertEquals(at(3, 3), drawn.getPoints().get(2));

        // Each later shape gets its own listener, and the last listener installed is the one that
        // fills lastValid and lastErrors.
        polygon = square(0, 1e9);
        listen(polygon);
        drag(polygon, 1, at(2, 0.5)); // edge 0-1 now crosses edge 2-3
        assertReported(R.string.shapes_validation_polygon_edge_intersecting);

        polygon = square(20, 1e9);
        listen(polygon);
        drag(polygon, 2, at(10, 10)); // a spike of about 6 degrees
        assertReported(R.string.shapes_validation_polygon_invalid_edge_angle);
    }

    @Test
    public void corridorReportsTooLongPathAndValueRangeIsChecked() {
        // Third number reaches the length validator.
        Corridor corridor = new Corridor(context, map, 50, 100, 2000, 0, 0,
                new ArrayList<>(Arrays.asList(at(0, 0), at(1, 0))));
        listen(corridor);
        // 1.5 D north is about 1.67 km and 2 D is about 2.22 km, which lie on either side of the
        // 2000 passed above.
        drag(corridor, 1, at(1.5, 0));
        assertTrue(lastValid);
        drag(corridor, 1, at(2, 0));
        assertReported(R.string.shapes_validation_corridor_too_long);
        assertTrue(corridor.getWkt().startsWith("POLYGON(("));

        // A value equal to the bound 10 passes, while 10.5 is rejected.
        assertTrue(new RangeValidator(10, 0, 10).isValid());
        RangeValidator outside = new RangeValidator(10.5, 0, 10);
        assertFalse(outside.isValid());
        assertEquals(R.string.shapes_validation_value_range, outside.getErrors().get(0).getMessageId());
    }

    @Test
    public void tappingAPhantomVertexSplitsItsEdge() {
        Polygon polygon = square(0, 1e9);
        // There is one phantom per edge, so the square has four.
        assertEquals(4, polygon.mPhantomVertices.size());
        Marker phantom = polygon.mPhantomVertices.get(1).mMarker; // between vertices 1 and 2
        LatLng middle = phantom.getPosition();

        // Lets the managers attach their click listener before the tap.
        idle();
        map.performMarkerClick(phantom);

        assertEquals(5, polygon.getPoints().size());
        // The new vertex goes in at index 2, between the old vertices 1 and 2, at the phantom's
        // position.
        assertEquals(middle, polygon.getPoints().get(2));
        // Five edges after the split give five phantoms, and the tapped phantom's marker has left
        // the map.
        assertEquals(5, polygon.mPhantomVertices.size());
        assertFalse(map.getOnMap(Marker.class).contains(phantom));
        assertEquals(5, map.getOnMap(com.google.android.gms.maps.model.Polygon.class).get(0).getPoints().size());
    }

    @Test
    public void addingACorridorVertexLeavesItsBoundaryPolygonABoundary() {
        Corridor corridor = new Corridor(context, map, 50, 100, 2000, 0, 0,
                new ArrayList<>(Arrays.asList(at(0, 0), at(1, 0))));
        corridor.addVertex(at(0.5, 0), 1); // as a tapped phantom does; the centerline is the polyline
        assertEquals(3, corridor.getPoints().size());
        // get(0) is the corridor's boundary, the only polygon on this test's fresh map.
        assertFalse(map.getOnMap(com.google.android.gms.maps.model.Polygon.class).get(0).getPoints().contains(at(0.5, 0)));
    }

    @Test
    public void validatorsRecheckMovedVerticesAndRegrownShapes() {
        CyclicArray<LatLng> crossed = new CyclicArray<>();
        // The point at(2, 0.5) makes the closed ring cross itself.
        crossed.addAll(Arrays.asList(at(0, 0), at(2, 0.5), at(1, 1), at(1, 0), at(0.5, -1)));
        EdgeIntersectionValidator intersections = new EdgeIntersectionValidator();
        intersections.update(crossed);
        assertFalse(intersections.isValid());
        CyclicArray<LatLng> triangle = new CyclicArray<>();
        // The first three points form a triangle, which cannot cross itself; going back to the
        // five points must report the crossing again rather than keep the triangle's result.
        triangle.addAll(crossed.subList(0, 3));
        intersections.update(triangle);
        intersections.update(crossed);
        assertFalse(intersections.isValid());

        CyclicArray<LatLng> square = new CyclicArray<>();
        square.addAll(Arrays.asList(at(0, 0), at(0, 1), at(1, 1), at(1, 0)));
        EdgeAngleValidator angles = new EdgeAngleValidator(20);
        angles.update(square);
        assertTrue(angles.isValid());
        // The same CyclicArray is changed in place, so the validator has to recheck it on update.
        square.set(2, at(10, 10)); // a spike of about 6 degrees
        angles.update(square);
        assertFalse(angles.isValid());
    }

    @Test
    public void circleWithManagersButNoMapIsRefusedBeforeDrawing() {
        assertThrows(InvalidParameterException.class, () -> new Circle(context, new MarkerManager(map),
                new PolygonManager(map), new PolylineManager(map), at(0, 0), 500));
        // The constructor throws before any vertex marker is drawn.
        assertTrue(map.getOnMap(Marker.class).isEmpty());
    }

    @Test
    public void circleWktIsAClosedRingAtTheRadius() {
        Circle circle = new Circle(context, map, at(0, 0), 500);
        idle();
        map.dragMarker(circle.mCenter.mMarker, at(1, 1));
        // The centre marker's drag moves the circle itself.
        assertEquals(at(1, 1), circle.getPosition());

        String wkt = circle.getWkt();
        assertTrue(wkt.startsWith("POLYGON((") && wkt.endsWith("))"));
        List<LatLng> ring = WktConverter.getPoints(wkt);
        assertEquals(ring.get(0), ring.get(ring.size() - 1));
        // The ring is closed, so its first point equals its last, and it has more than 60 points;
        // each point lies within 5 m of the 500 m radius around the new centre.
        assertTrue(ring.size() > 60);
        for (LatLng point : ring) {
            assertEquals(500, SphericalUtil.computeDistanceBetween(at(1, 1), point), 5);
        }
    }
}
