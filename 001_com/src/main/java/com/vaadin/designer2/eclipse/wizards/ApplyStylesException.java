package com.vaadin.designer2.eclipse.wizards;

/**
 * Thrown when an error occurs while applying styles.
 */
public class ApplyStylesException extends Exception {

	/**
	 * Keeps the cause so the underlying failure stays in the trace.
	 */
	public ApplyStylesException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
