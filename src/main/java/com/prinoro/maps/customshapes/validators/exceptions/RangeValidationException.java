/*
 * Checked exception for a parameter outside its allowed range, whose getMessageId returns the
 * string resource id for user-facing text.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

import com.prinoro.maps.customshapes.R;

public class RangeValidationException extends ValidationException {
	public RangeValidationException() {
		super("A parameter of the object is out of allowed range");
	}

	@Override
	public int getMessageId() {
		return R.string.shapes_validation_value_range;
	}
}
