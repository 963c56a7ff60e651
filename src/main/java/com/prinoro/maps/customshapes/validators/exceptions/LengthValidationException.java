/*
 * Checked exception for an object that is too long, pairing a fixed English message with a
 * corridor-length string resource.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

import com.prinoro.maps.customshapes.R;

public class LengthValidationException extends ValidationException {
	public LengthValidationException() {
		super("The maximum length of the object has been exceeded");
	}

	@Override
	public int getMessageId() {
		return R.string.shapes_validation_corridor_too_long;
	}
}
