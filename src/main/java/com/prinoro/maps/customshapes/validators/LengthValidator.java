/*
 * Checks that a path's total length from the Maps utility library stays strictly below a maximum.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.LengthValidationException;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public class LengthValidator implements IShapeValidator{
    protected double maxLength;
    protected boolean isValid;

    public LengthValidator(double maxLength) {
        this.maxLength = maxLength;
        // Starts valid, so no error is reported until the first update.
        this.isValid = true;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public List<ValidationException> getErrors() {
        return isValid ? new ArrayList<>() : new ArrayList<ValidationException>() {{
            add(new LengthValidationException());
        }};
    }

    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {
        // The edited vertex is ignored; total length is recomputed from all vertices.
        update(vertices);
    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {
        // computeLength sums distances between consecutive vertices with no closing segment; for
        // example, gaps of 100 m and 50 m give 150, valid for maxLength 200 but not 150.
        isValid = maxLength > SphericalUtil.computeLength(vertices);
    }
}
