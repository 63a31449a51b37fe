package com.vaadin.designer2.eclipse.wizards;

/**
 * Exception for when an error occurs while trying to create a Vaadin Designer
 * design.
 */
public class DesignFileCreationException extends Exception {

    /**
     * Keeps the cause so the underlying failure stays in the trace.
     */
    public DesignFileCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
