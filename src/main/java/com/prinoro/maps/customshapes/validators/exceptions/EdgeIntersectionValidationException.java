/*
 * Checked exception for intersecting edges, where the constructor fixes the English message and
 * getMessageId gives its string resource id.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

import com.prinoro.maps.customshapes.R;

public class EdgeIntersectionValidationException extends ValidationException {
	public EdgeIntersectionValidationException() {
		super("The object has one or more intersecting edges");
	}

	@Override
	public int getMessageId() {
		return R.string.shapes_validation_polygon_edge_intersecting;
	}
}
