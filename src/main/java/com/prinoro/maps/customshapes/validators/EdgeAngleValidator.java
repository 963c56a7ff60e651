/*
 * Checks that the angle at every vertex of a closed polygon stays at least minEdgeAngle away from
 * both 0 and 360 degrees. A per-vertex list of results is kept; when the vertex count changes it
 * is rebuilt, otherwise only the edited vertex and its two neighbours are rechecked. Overall
 * validity is the AND of all entries.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.EdgeAngleValidationException;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public class EdgeAngleValidator implements IShapeValidator {
    protected double minEdgeAngle;
    protected int lastVertexCount;
    protected boolean isValid;
    /**
     * Index i holds whether the angle at vertex i passed.
     */
    protected List<Boolean> mAngleValidityMap;

    public EdgeAngleValidator(double minEdgeAngle) {
        this.minEdgeAngle = minEdgeAngle;
        this.lastVertexCount = 0;
        this.isValid = true;
        this.mAngleValidityMap = new ArrayList<>();
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public List<ValidationException> getErrors() {
        return isValid ? new ArrayList<>() : new ArrayList<ValidationException>() {{
            add(new EdgeAngleValidationException());
        }};
    }

    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {
        // A count change shifts indices, so cached entries no longer line up and the whole list is
        // rebuilt.
        if (lastVertexCount != vertices.size()) {
            createAngleValidityMap(vertices);
        } else {
            updateAngleValidityMap(vertices, editedVertexId);
        }

        isValid = areAnglesValid();
    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {
        // No edited vertex is named, so every vertex may have moved and all results are recomputed.
        createAngleValidityMap(vertices);

        isValid = areAnglesValid();
    }

    protected void createAngleValidityMap(CyclicArray<LatLng> vertices) {
        mAngleValidityMap.clear();

        for (int i = 0; i < vertices.size(); i++) {
            mAngleValidityMap.add(validateAngle(i, vertices));
        }

        lastVertexCount = vertices.size();
    }

    protected void updateAngleValidityMap(CyclicArray<LatLng> vertices, int editedVertexId) {
        // Moving one vertex changes only the angles at it and at its two neighbours, since each
        // angle uses just the adjacent vertices.
        int beforeId = vertices.getCyclicIndex(editedVertexId - 1);
        int editedId = vertices.getCyclicIndex(editedVertexId);
        int afterId = vertices.getCyclicIndex(editedVertexId + 1);

        mAngleValidityMap.set(beforeId, validateAngle(beforeId, vertices));
        mAngleValidityMap.set(editedId, validateAngle(editedId, vertices));
        mAngleValidityMap.set(afterId, validateAngle(afterId, vertices));

        lastVertexCount = vertices.size();
    }

    protected boolean validateAngle(int id, CyclicArray<LatLng> vertices) {
        LatLng beforePoint = vertices.getCyclicItem(id - 1);
        LatLng currentPoint = vertices.getCyclicItem(id);
        LatLng afterPoint = vertices.getCyclicItem(id + 1);

        // Headings lie in [-180, 180), so their difference plus 360 is positive and the modulo
        // gives [0, 360); for example, headings 90 to the previous vertex and 0 to the next give
        // 90.
        double fullAngle = (SphericalUtil.computeHeading(currentPoint, beforePoint) - SphericalUtil.computeHeading(currentPoint, afterPoint) + 360) % 360;
        // With minEdgeAngle 30, an angle of 90 passes while 10 or 350 fail, so sharp spikes are
        // rejected whichever way they point.
        return fullAngle >= minEdgeAngle && fullAngle <= 360 - minEdgeAngle;
    }

    protected boolean areAnglesValid() {
        // An empty list reduces to true.
        return mAngleValidityMap.stream().reduce(true, (r, a) -> r && a);
    }
}
