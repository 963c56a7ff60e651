/*
 * Callback receiving a validity flag together with the errors behind it.
 */
package com.prinoro.maps.customshapes.validators;

import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.util.List;

public interface IShapeValidationStateListener {
    void onValidationStateChange(boolean isValid, List<ValidationException> errors);
}
