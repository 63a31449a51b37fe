/*
 * An immutable verdict on one property value: a flag for acceptance plus a reason that may be
 * absent. Accepted values usually share the SUCCESS instance, and a rejection is built with its
 * own message.
 */
package com.vaadin.designer2.model;

import java.util.Optional;

/**
 * The result of checking a value for a property of a {@link DesignComponent}:
 * success or failure, with an optional message that tells why the value is
 * not accepted.
 */
public class ModelPropertyValidationResult {

    /**
     * The result of a value that is accepted, with no message.
     */
    public static final ModelPropertyValidationResult SUCCESS = new ModelPropertyValidationResult(
            true, null);

    private final boolean success;

    /**
     * May be null, as in SUCCESS; getMessage wraps it so callers never receive null directly.
     */
    private final String message;

    /**
     * Creates a validation result.
     *
     * @param success
     *            <code>true</code> if the value is accepted
     * @param message
     *            the message to show, or <code>null</code> if none
     */
    public ModelPropertyValidationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * Tells whether the value is accepted.
     *
     * @return <code>true</code> if the value is accepted
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets the message of this result.
     *
     * @return the message, or an empty optional if there is none
     */
    public Optional<String> getMessage() {
        // A null message gives an empty optional, so a failed result built without a message looks
        // the same as SUCCESS here except for isSuccess.
        return Optional.ofNullable(message);
    }
}
