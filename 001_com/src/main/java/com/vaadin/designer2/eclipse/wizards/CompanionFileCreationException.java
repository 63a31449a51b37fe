package com.vaadin.designer2.eclipse.wizards;

/**
 * Exception for when an error occurs while trying to create a companion Java
 * class file for a Vaadin Designer design.
 */
public class CompanionFileCreationException extends Exception {

    /**
     * Keeps the cause so the underlying failure stays in the trace.
     */
    public CompanionFileCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
