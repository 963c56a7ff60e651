/*
 * Checks one number against inclusive bounds, decided once at construction; vertex updates leave
 * the result unchanged.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.RangeValidationException;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public class RangeValidator implements IShapeValidator{
    protected boolean isValid;

    public RangeValidator(double value, double min, double max) {
        // Both ends count as in range: value 5 with min 1 and max 5 is valid, while 5.1 is not.
        isValid = value >= min && value <= max;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public List<ValidationException> getErrors() {
        return isValid ? new ArrayList<>() : new ArrayList<ValidationException>() {{
            add(new RangeValidationException());
        }};
    }

    /**
     * The result does not depend on vertices, so there is nothing to recompute here.
     */
    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {

    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {

    }
}
