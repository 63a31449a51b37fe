package com.vaadin.designer2.model;

import org.apache.commons.lang3.StringUtils;

/**
 * Exception used when performed action can not be completed with success for
 * components hierarchy operations.
 */
public class DesignInvalidChangeException extends Exception {

    /**
     * May be null, since no constructor checks it. It only appears in the generic message.
     */
    private final DesignChange change;

    /**
     * Creates a exception with given event and message.
     * 
     * @param change
     *            event to be connected with exception
     * @param message
     *            message to display
     */
    public DesignInvalidChangeException(DesignChange change, String message) {
        super(message);
        this.change = change;
    }

    /**
     * Creates a exception with given event, message and cause.
     * 
     * @param change
     *            event to be connected with exception
     * @param message
     *            message to display
     * @param cause
     *            the cause
     */
    public DesignInvalidChangeException(DesignChange change, String message,
            Throwable cause) {
        super(message, cause);
        this.change = change;
    }

    /**
     * Creates a exception with given event and cause.
     * <p>
     * Message is created using the cause's message.
     * 
     * @param change
     *            event to be connected with exception
     * @param cause
     *            the cause
     */
    public DesignInvalidChangeException(DesignChange change, Throwable cause) {
        // The cause must be non-null because its message is copied. If the cause has no message,
        // this one is empty too, and getMessage falls back to the generic text.
        super(cause.getMessage(), cause);
        this.change = change;
    }

    /**
     * Gets event associated with exception.
     * 
     * @return the associated with exception
     */
    public DesignChange getEvent() {
        return change;
    }

    @Override
    public String getLocalizedMessage() {
        // The same fallback as getMessage, used when the message is null or empty.
        if (StringUtils.isEmpty(super.getLocalizedMessage())) {
            return createGenericMessage();
        }
        return super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        if (StringUtils.isEmpty(super.getMessage())) {
            return createGenericMessage();
        }
        return super.getMessage();
    }

    /**
     * Expects a cause to be set, because its simple class name is part of the text. Example: "Can
     * not perform DesignChangeRemove[...]. IllegalStateException was thrown."
     */
    protected String createGenericMessage() {
        StringBuilder message = new StringBuilder();
        message.append("Can not perform ").append(change).append(". ")
                .append(getCause().getClass().getSimpleName())
                .append(" was thrown.");
        return message.toString();
    }
}
