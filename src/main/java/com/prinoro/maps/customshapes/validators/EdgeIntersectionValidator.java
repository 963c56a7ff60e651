/*
 * Detects self-intersection of a closed polygon by testing each pair of non-adjacent edges as flat
 * segments in scaled latitude/longitude. The pair list depends only on the vertex count, so it is
 * rebuilt only when that count changes, while the segment tests rerun on every update against the
 * current positions.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.EdgeIntersectionValidationException;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EdgeIntersectionValidator implements IShapeValidator {
    /**
     * Coordinates are multiplied by this before differencing, so the 0.001 parallel threshold
     * applies to the scaled values.
     */
    protected static double PRECISION_COMPENSATION = 10000;

    protected boolean isValid;
    protected int lastVertexCount;
    protected List<EdgePair> edgePairs;

    public EdgeIntersectionValidator() {
        this.isValid = true;
        this.lastVertexCount = 0;
        this.edgePairs = new ArrayList<>();
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public List<ValidationException> getErrors() {
        return isValid ? new ArrayList<>() : new ArrayList<ValidationException>() {{
            add(new EdgeIntersectionValidationException());
        }};
    }

    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {
        // Any vertex move can create a crossing with a distant edge, so the edited index is
        // ignored and every pair is retested.
        update(vertices);
    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {
        if (lastVertexCount != vertices.size()) {
            createEdgePairs(vertices);
        }

        isValid = !hasIntersections(vertices);
    }

    private boolean areEdgesIntersecting(List<LatLng> vertices, Integer vertexID1Start, Integer vertexID1End, Integer vertexID2Start, Integer vertexID2End) {
        LatLng A1 = vertices.get(vertexID1Start);
        LatLng A2 = vertices.get(vertexID1End);
        LatLng B1 = vertices.get(vertexID2Start);
        LatLng B2 = vertices.get(vertexID2End);

        // Segment directions are start minus end, and s3 is A1 minus B1; s and t below are the
        // crossing's positions along the two segments as fractions from start (0) to end (1).
        double s1x = A1.latitude * PRECISION_COMPENSATION - A2.latitude * PRECISION_COMPENSATION;
        double s1y = A1.longitude * PRECISION_COMPENSATION - A2.longitude * PRECISION_COMPENSATION;
        double s2x = B1.latitude * PRECISION_COMPENSATION - B2.latitude * PRECISION_COMPENSATION;
        double s2y = B1.longitude * PRECISION_COMPENSATION - B2.longitude * PRECISION_COMPENSATION;

        double s3x = A1.latitude * PRECISION_COMPENSATION - B1.latitude * PRECISION_COMPENSATION;
        double s3y = A1.longitude * PRECISION_COMPENSATION - B1.longitude * PRECISION_COMPENSATION;

        // Zero means parallel or collinear lines. Example: A from (0,0) to (0.001,0.001) and B
        // from (0,0.001) to (0.001,0) scale to s1 = (-10,-10), s2 = (-10,10), s3 = (0,-10), giving
        // 200 here and s = t = 0.5, a crossing at both midpoints.
        double linesIntersectionValue = (-s1x * s2y + s1y * s2x);

        // Checking if the lines are parallel
        if (Math.abs(linesIntersectionValue) <= 0.001) {
            return false;
        }

        double s = (-s1y * s3x + s1x * s3y) / linesIntersectionValue;
        double t = ( s2x * s3y - s2y * s3x) / linesIntersectionValue;

        // Both fractions in [0, 1] put the crossing on both segments; endpoints count, so
        // non-adjacent edges that merely touch are reported.
        return s >= 0 && s <= 1 && t >= 0 && t <= 1;
    }

    protected void createEdgePairs(List<LatLng> vertices) {
        edgePairs.clear();
        // With fewer than four vertices every edge pair shares a vertex, so no pairs are kept and
        // the shape counts as non-intersecting.
        if (vertices.size() < 4) {
            lastVertexCount = vertices.size();
            return;
        }

        List<EdgeIndices> edgeIndices = new ArrayList<>();
        for (int i = 0; i < vertices.size() - 1; i++) {
            edgeIndices.add(new EdgeIndices(i, i + 1));
        }
        edgeIndices.add(new EdgeIndices(vertices.size() - 1, 0));

        for (int i = 0; i < vertices.size() - 2; i++) {
            // Edge i is paired only with edges from i+2 on, skipping its neighbour; edge 0 also
            // skips the closing edge, which shares vertex 0. For 4 vertices this yields pairs (e0,
            // e2) and (e1, e3).
            int arraySizeDiff = i == 0 ? 1 : 0;
            for (int j = i + 2; j < edgeIndices.size() - arraySizeDiff; j++) {
                edgePairs.add(new EdgePair(edgeIndices.get(i), edgeIndices.get(j)));
            }
        }

        lastVertexCount = vertices.size();
    }

    private boolean hasIntersections(List<LatLng> vertices) {
        // Once a crossing is found the accumulator short-circuits and later pairs are not tested;
        // no pairs gives false.
        return edgePairs.stream().reduce(false,
                (r, p) -> r || areEdgesIntersecting(vertices, p.getKey().getKey(), p.getKey().getValue(), p.getValue().getKey(), p.getValue().getValue()),
                (r, b) -> r || b
        );
    }

    /**
     * Holds two edges to compare, the key being the lower-numbered edge.
     */
    protected class EdgePair implements Map.Entry<EdgeIndices, EdgeIndices> {
        private final EdgeIndices key;
        private EdgeIndices value;

        public EdgePair(EdgeIndices key, EdgeIndices value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public EdgeIndices getKey() {
            return key;
        }

        @Override
        public EdgeIndices getValue() {
            return value;
        }

        @Override
        public EdgeIndices setValue(EdgeIndices v) {
            EdgeIndices oldValue = this.value;
            this.value = v;
            return oldValue;
        }
    }

    /**
     * Holds one edge as its start vertex index in the key and end vertex index in the value.
     */
    protected class EdgeIndices implements Map.Entry<Integer, Integer> {
        private final Integer key;
        private Integer value;

        public EdgeIndices(Integer key, Integer value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Integer getKey() {
            return key;
        }

        @Override
        public Integer getValue() {
            return value;
        }

        @Override
        public Integer setValue(Integer value) {
            Integer oldValue = this.value;
            this.value = value;
            return oldValue;
        }
    }
}
