/*
 * An immutable verdict on a property value. Callers test isSuccess and may show getMessage;
 * SUCCESS is shared for the common case with no message.
 */
package com.vaadin.designer2.services.info;

import java.util.Optional;

/**
 * The result of checking a value for a {@link Property} of a component:
 * success or failure, with an optional message that tells why the value is
 * not accepted.
 */
public class PropertyValidationResult {

    /**
     * The result of a value that is accepted, with no message.
     */
    public static final PropertyValidationResult SUCCESS = new PropertyValidationResult(
            true);

    /**
     * Independent of message: a failed result may carry no message, and a successful one may carry
     * a message.
     */
    private final boolean success;

    private final String message;

    public PropertyValidationResult(boolean success) {
        // Leaves the message null, which getMessage turns into an empty Optional.
        this(success, null);
    }

    public PropertyValidationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets the message of this result.
     *
     * @return the message, or an empty optional if there is none
     */
    public Optional<String> getMessage() {
        // Wraps the nullable field, so callers never see null.
        return Optional.ofNullable(message);
    }
}
