/*
 * Checked exception for a polygon whose area is too big, pairing a fixed English message with a
 * string resource id.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

import com.prinoro.maps.customshapes.R;

public class AreaValidationException extends ValidationException {
	public AreaValidationException() {
		super("The area of the object has exceeded the maximum value");
	}

	@Override
	public int getMessageId() {
		return R.string.shapes_validation_polygon_area_too_big;
	}
}
