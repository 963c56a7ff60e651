/*
 * Contract for validators fed a polygon's vertex list: update with the current vertices,
 * optionally naming the edited vertex, then read validity and errors.
 */
package com.prinoro.maps.customshapes.validators;

import com.google.android.gms.maps.model.LatLng;
import com.prinoro.maps.customshapes.utils.CyclicArray;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.List;

public interface IShapeValidator {
    boolean isValid();
    List<ValidationException> getErrors();
    void update(CyclicArray<LatLng> vertices, int editedVertexId);
    void update(CyclicArray<LatLng> vertices);
}
