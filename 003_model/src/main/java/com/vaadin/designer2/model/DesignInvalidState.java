package com.vaadin.designer2.model;

/**
 * Thrown when the model is in an invalid state, for example because of a
 * source hierarchy that is not compatible with the component.
 */
public class DesignInvalidState extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; it carries no cause.
     */
    public DesignInvalidState(String message) {
        super(message);
    }
}
