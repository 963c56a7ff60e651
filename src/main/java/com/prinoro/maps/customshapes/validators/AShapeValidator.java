/*
 * Combines several validators into one: each update is forwarded to every child in list order, and
 * validity and errors are gathered from the children.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public abstract class AShapeValidator implements IShapeValidator {
    protected List<IShapeValidator> mValidators;

    /**
     * The list is stored as given; an empty list makes the composite valid with no errors.
     */
    protected AShapeValidator(List<IShapeValidator> validators) {
        mValidators = validators;
    }

    @Override
    public List<ValidationException> getErrors() {
        List<ValidationException> errors = new ArrayList<>();
        for (IShapeValidator validator : mValidators) {
            errors.addAll(validator.getErrors());
        }
        return errors;
    }

    @Override
    public boolean isValid() {
        // Stops at the first child that reports invalid, so later children are not queried.
        for (IShapeValidator validator : mValidators) {
            if (!validator.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void update(CyclicArray<LatLng> vertices, int editedVertexId) {
        for (IShapeValidator validator : mValidators) {
            validator.update(vertices, editedVertexId);
        }
    }

    @Override
    public void update(CyclicArray<LatLng> vertices) {
        for (IShapeValidator validator : mValidators) {
            validator.update(vertices);
        }
    }

    /**
     * Replacing the list drops the old children's results; the new ones report their own initial
     * state until the next update call.
     */
    public void setValidators(List<IShapeValidator> validators) {
        this.mValidators = validators;
    }
}
