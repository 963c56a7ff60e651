/*
 * Checked exception for an object with an angle out of the allowed bound, which getMessageId maps
 * to a localized string resource.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

import com.prinoro.maps.customshapes.R;

public class EdgeAngleValidationException extends ValidationException {
	public EdgeAngleValidationException() {
		super("One or more angles of the object have exceeded the minimum allowed");
	}

	@Override
	public int getMessageId() {
		return R.string.shapes_validation_polygon_invalid_edge_angle;
	}
}
