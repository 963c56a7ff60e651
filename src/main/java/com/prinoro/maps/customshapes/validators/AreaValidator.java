/*
 * Checks that a polygon's spherical area, as computed by the Maps utility library, stays strictly
 * below a maximum.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.AreaValidationException;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public class AreaValidator implements IShapeValidator {
    protected double maxArea;
    protected boolean isValid;

    public AreaValidator(double maxArea) {
        this.maxArea = maxArea;
        // Starts valid, so before the first update it reports no errors.
        this.isValid = true;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public List<ValidationException> getErrors() {
        // Returns a fresh list on each call, holding one area error when invalid.
        return isValid ? new ArrayList<>() : new ArrayList<ValidationException>() {{
            add(new AreaValidationException());
        }};
    }

    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {
        // Area depends on all vertices, so the edited vertex is ignored and the whole area is
        // recomputed.
        update(vertices);
    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {
        isValid = maxArea > SphericalUtil.computeArea(vertices);
    }
}
