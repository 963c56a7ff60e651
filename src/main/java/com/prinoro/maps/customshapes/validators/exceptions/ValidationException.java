/*
 * Abstract checked base whose package-private constructor keeps its subclasses in this package.
 */
package com.prinoro.maps.customshapes.validators.exceptions;

public abstract class ValidationException extends Exception {
	ValidationException(String message) {
		super(message);
	}

	public abstract int getMessageId();
}
